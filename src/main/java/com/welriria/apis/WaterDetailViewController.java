/*
 * A one-table screen for one map pin. The caller sets item to the pin, dictionary to the water map
 * data and list to the pin's detail rows before showing it. Each row's "cellType" chooses its
 * holder through viewTypeAt and holderForType. A row whose "dataKey" is "rect" opens a water map
 * zoomed to the pin.
 */
package com.welriria.apis;

import app.lifts.DataUtils;
import model.Dictionary;
import model.JsonArray;

public class WaterDetailViewController extends TableFragment {

    public Dictionary dictionary;
    public Dictionary item;
    public JsonArray list;

    /**
     * Types map as follows: reportCell 0 to ContentHolder, ImageCell 1 to ImageRowHolder,
     * captionCell 2 to RowViewHolder2, plainCell 3 to ListCellHolder type 3. Type 4, and any type
     * out of range, gets a DetailRowHolder.
     */
    @Override
    public BaseCellHolder holderForType(int type) {
        BaseCellHolder holder;
        BaseCellHolder holder2;
        if (type == 0) {
            holder = new ContentHolder(this, 2);
        } else if (type == 1) {
            holder = new ImageRowHolder(this, 4);
        } else if (type == 2) {
            holder = new RowViewHolder2(this, 4);
        } else if (type == 3) {
            holder = new ListCellHolder(this, 3);
        } else if (type == 4) {
            holder = new DetailRowHolder(this, 2);
        } else {
            holder2 = new DetailRowHolder(this, 2);
            return holder2;
        }
        holder2 = holder;
        return holder2;
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return list.items.size();
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    @Override
    public void tappedAt(IndexPath indexPath) {
        Dictionary row = (Dictionary) list.get(indexPath.row);
        if (row.getString("dataKey").equals("rect")) {
            WaterMapViewController controller = new WaterMapViewController();
            // The flag and the two key names set up the map for water data, and configureContext
            // later uses touchRect for the initial zoom.
            controller.args.putBoolean("rotatable", true);
            controller.dictionary = dictionary;
            controller.kMapIndexType = "waterMapIndex";
            controller.kMapContextType = "waterContext";
            // The rect comes from the pin in item, not from the tapped row.
            controller.touchRect = DataUtils.parseRect(item.getString("rect"));
            pa.showFragment(controller);
        }
    }

    @Override
    public String titleForHeaderInSection(int section) {
        // Null leaves the single section without a header title.
        return null;
    }

    @Override
    public int viewTypeAt(IndexPath indexPath) {
        Dictionary row = (Dictionary) list.get(indexPath.row);
        // The comparison is case-sensitive; any unlisted name falls through to type 4.
        String cellType = row.getString("cellType");
        if (cellType.equals("reportCell"))
            return 0;
        if (cellType.equals("ImageCell"))
            return 1;
        if (cellType.equals("captionCell"))
            return 2;
        if (cellType.equals("plainCell"))
            return 3;
        return 4;
    }
}

/*
 * Lists waterway data parsed from a JSON property list whose name is passed in the fragment
 * arguments. Each entry of "lists" becomes a section whose rows come from its "list", and the
 * section index doubles as the view type. Rows in sections without "listKeys" open a water map, a
 * file page or inline HTML according to their dataKey. Rows in the other sections open a detail
 * screen.
 */
package com.welriria.apis;

import android.os.Bundle;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.home.MainActivity;

import model.Dictionary;
import model.JsonArray;

public class WaterViewController extends TableFragment {

    private Dictionary waterDictionary;

    /**
     * Stores only the property list name; parsing happens in onCreate, and every data method needs
     * onCreate to have run.
     */
    public static WaterViewController newInstance(Dictionary subDic) {
        WaterViewController wvc = new WaterViewController();
        wvc.args.putString("plist", subDic.getString("propertyList"));
        return wvc;
    }

    public Dictionary dictionaryForSection(int section) {
        return (Dictionary) ((JsonArray) waterDictionary.get("lists")).get(section);
    }

    /**
     * A section is principal when its dictionary has no "listKeys" entry.
     */
    public boolean isPrincipalSection(int section) {
        return dictionaryForSection(section).get("listKeys") == null;
    }

    @Override
    public int viewTypeAt(IndexPath indexPath) {
        // Because the type is the section index, the first section uses ListCellHolder and every
        // later section uses DetailRowHolder.
        return indexPath.section;
    }

    @Override
    public BaseCellHolder holderForType(int type) {
        if (type == 0) {
            return new ListCellHolder(this, 4);
        }

        return new DetailRowHolder(this, 3);
    }

    public Dictionary dictionaryForSectionRow(IndexPath indexPath) {
        JsonArray list = (JsonArray) dictionaryForSection(indexPath.section).
                get("list");

        return (Dictionary) list.get(indexPath.row);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pa = (MainActivity) getActivity();
        setHasOptionsMenu(true);
        // Parses the property list once here, and every other method reads the resulting
        // dictionary.
        waterDictionary = (Dictionary) DataUtils.parseJson(null,
                args.getString("plist"));
    }

    @Override
    public void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Activity", "Waterways");
    }

    @Override
    public int numberOfSections() {
        return ((JsonArray) waterDictionary.get("lists")).items.size();
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return ((JsonArray) dictionaryForSection(section).get("list")).items.size();
    }

    @Override
    public String titleForHeaderInSection(int section) {
        return dictionaryForSection(section).getString("listName");
    }

    @Override
    public void tappedAt(IndexPath indexPath) {

        Dictionary dic = dictionaryForSectionRow(indexPath);

        if (isPrincipalSection(indexPath.section)) {
            String dataKey = dic.getString("dataKey");
            // A principal row needs a dataKey: "map" opens the water map, "file" opens a page
            // built from the row, and any other value shows the row's html under its name.
            if (dataKey.equals("map")) {
                WaterMapViewController wmvc = new WaterMapViewController();
                wmvc.args.putBoolean("rotatable", true);
                // The map controller receives the whole parsed dictionary, along with its own keys
                // for saving the map index and context.
                wmvc.dictionary = waterDictionary;
                wmvc.kMapIndexType = "waterMapIndex";
                wmvc.kMapContextType = "waterContext";
                pa.showFragment(wmvc);
            } else if (dataKey.equals("file")) {
                WebViewController pvc = WebViewController.newInstance(dic);
                pa.showFragment(pvc);
            } else {
                String html = dic.getString("html");
                String title = dic.getString("name");
                WebViewController pvc = WebViewController.newInstanceWithString(html, title);
                pa.showFragment(pvc);
            }
        } else {
            // The detail screen gets the row's name as its page title, the whole dictionary, the
            // row itself and the section's listKeys.
            Dictionary pd = waterDictionary;
            JsonArray list = (JsonArray) dictionaryForSection(indexPath.section).get("listKeys");
            WaterDetailViewController details = new WaterDetailViewController();
            details.args.putString("pageTitle", dic.getString("name"));
            details.dictionary = pd;
            details.item = dic;
            details.list = list;
            pa.showFragment(details);
        }
    }

}

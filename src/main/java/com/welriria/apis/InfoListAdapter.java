/*
 * Feeds a ListView either with detail rows for one lift or with icon menu rows. Mode 0 takes its
 * row keys from LiftStatus's shared key list and its values from the lift dictionary. Mode 1 takes
 * one dictionary per row from a JSON array. Both modes reuse row views through a holder stored as
 * the view tag, so getView sets each shown field on every call.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welriria.activity.MasterViewController;

import app.lifts.DataUtils;
import app.lifts.LiftStatus;
import app.lifts.ResortApplication;
import app.home.IconRowHolder;
import app.home.MainActivity;
import model.Dictionary;
import model.JsonArray;
import model.CellSize;

public final class InfoListAdapter extends BaseAdapter {

    // 0: lift detail rows, 1: menu rows with icon
    public final int mode;
    /**
     * Mode 0 stores the LayoutInflater here and the lift dictionary in context; mode 1 stores the
     * row array here and the controller in context.
     */
    public final Object source;
    public final Object context;

    public InfoListAdapter(final MainActivity context, final Dictionary item) {
        super();
        mode = 0;
        this.context = item;
        this.source = LayoutInflater.from(context);
    }

    public InfoListAdapter(MasterViewController context, JsonArray content) {
        super();
        mode = 1;
        this.context = context;
        this.source = content;
    }

    @Override
    public int getCount() {
        switch (mode) {
            case 0:
                // Counts the shared LiftStatus keys, not the lift's own entries, so every lift
                // shows the same rows in the same order.
                return LiftStatus.getInstance().keys.list.size();

            default:
                return ((JsonArray) source).list.size();
        }
    }

    @Override
    public Object getItem(int i) {
        switch (mode) {
            case 0:
                // Both modes return the position itself as item and as id.
                return i;

            default:
                return i;
        }
    }

    @Override
    public long getItemId(int i) {
        switch (mode) {
            case 0:
                return i;

            default:
                return i;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup layout) {
        switch (mode) {
            case 0: {
                Dictionary item = (Dictionary) context;
                // Row i shows key i of LiftStatus's list; the lift dictionary supplies the value
                // for that key.
                String key = LiftStatus.getInstance().keys.get(i).toString();
                View v;
                LabelValueHolder holder;

                // A new row is inflated only when none is recycled; its holder rides along as the
                // tag, so a recycled view's tag must be a LabelValueHolder.
                if (view == null) {
                    v = ((LayoutInflater) source).inflate(R.layout.detail_layout, layout, false);
                    holder = new LabelValueHolder();
                    holder.label = v.findViewById(R.id.title);
                    holder.value = v.findViewById(R.id.subtitle);
                    v.setTag(holder);
                }
                else {
                    v = view;
                    holder = (LabelValueHolder) view.getTag();
                }

                // Keys not listed below leave the row's label and value as they were.
                if (key.equals("status")) {
                    holder.label.setText("Status");
                    CellSize status = (CellSize) item.getObject("status");
                    // status.longValue selects from liftStatusNames and must lie within that array.
                    holder.value.setText(LiftStatus.liftStatusNames[(int) status.longValue]);
                }
                else if (key.equals("times")) {
                    holder.label.setText("Hours");
                    String times = item.getString("liftHours");
                    // liftHours is preferred; times is read only when liftHours is missing.
                    if (times == null) {
                        times = item.getString("times");
                    }
                    holder.value.setText(times);
                }
                else if (key.equals("duration")) {
                    holder.label.setText("Travel Time");
                    CellSize duration = (CellSize) item.getObject("duration");
                    // %.2g keeps two significant digits, e.g. 4.5 prints "4.5 Minutes" and 12.34
                    // prints "12 Minutes".
                    holder.value.setText(String.format("%.2g Minutes", (float) duration.value));
                }
                else if (key.equals("rise")) {
                    holder.label.setText("Vertical Rise");
                    CellSize rise = (CellSize) item.getObject("rise");
                    // Rise and length both go through formatHeight with the shared siUnits flag.
                    holder.value.setText(DataUtils.formatHeight((float) rise.value, LiftStatus.getInstance().siUnits));
                }
                else if (key.equals("length")) {
                    holder.label.setText("Length");
                    CellSize length = (CellSize) item.getObject("length");
                    holder.value.setText(DataUtils.formatHeight((float) length.value, LiftStatus.getInstance().siUnits));
                }
                else if (key.equals("type")) {
                    holder.label.setText("Type");
                    holder.value.setText(ResortApplication.stringByName(item.getString("type")));
                }
                else if (key.equals("capacity")) {
                    holder.label.setText("Capacity");
                    holder.value.setText(item.getString("capacity") + " Passengers");
                }
                else if (key.equals("restaurant")) {
                    holder.label.setText("Food");
                    CellSize value = (CellSize) item.getObject("restaurant");
                    // restaurant and restroom index positionLabels, and skipatrol indexes
                    // yesNoLabels; each longValue must lie within its array.
                    holder.value.setText(LiftsViewController.positionLabels[(int) value.longValue]);
                }
                else if (key.equals("skipatrol")) {
                    holder.label.setText("Ski Patrol");
                    CellSize value = (CellSize) item.getObject("skipatrol");
                    holder.value.setText(LiftsViewController.yesNoLabels[(int) value.longValue]);
                }
                else if(key.equals("restroom")) {
                    holder.label.setText("Restrooms");
                    CellSize value = (CellSize) item.getObject("restroom");
                    holder.value.setText(LiftsViewController.positionLabels[(int) value.longValue]);
                }

                return v;
            }

            default: {
                MasterViewController c = ((MasterViewController) context);
                View v;
                IconRowHolder holder;

                if (view == null) {
                    // Inflated with attachToRoot false so the ListView can attach the row itself.
                    v = c.getLayoutInflater().inflate(R.layout.icon_row, layout, false);
                    holder = new IconRowHolder();
                    holder.title = v.findViewById(R.id.label);
                    holder.explain = v.findViewById(R.id.explain);
                    holder.icon = v.findViewById(R.id.icon);
                    // Any non-zero themeMode turns both texts white; this is set once when the row
                    // is built, and recycled rows keep it.
                    if (c.themeMode != 0) {
                        holder.title.setTextColor(0xFFFFFFFF);
                        holder.explain.setTextColor(0xFFFFFFFF);
                    }

                    v.setTag(holder);
                }
                else {
                    v = view;
                    holder = (IconRowHolder) view.getTag();
                }
                Dictionary item = (Dictionary) ((JsonArray) source).get(i);
                boolean keepIconColor = item.getBoolean("keepIconColor");
                // keepIconColor shows the drawable as named; otherwise it is tinted with the
                // controller's tintColor.
                if (keepIconColor) {
                    holder.icon.setImageDrawable(ResortApplication.drawableByName(item.getString("image")));
                }
                else {
                    holder.icon.setImageDrawable(ResortApplication.tintedDrawableByName(c.tintColor, item.getString("image")));
                }
                holder.title.setText(item.getString("fragmentTitle"));
                String explain = item.getString("explainText");
                // Visibility is set in both branches because a recycled row may have shown or
                // hidden the explain text last time; null and empty text both hide it.
                if (explain != null && explain.isEmpty() == false) {
                    holder.explain.setVisibility(View.VISIBLE);
                    holder.explain.setText(explain);
                }
                else {
                    holder.explain.setVisibility(View.GONE);
                }

                return v;
            }
        }
    }
}

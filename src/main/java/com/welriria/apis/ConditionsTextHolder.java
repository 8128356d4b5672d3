package com.welriria.apis;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lifts.ConditionsData;
import model.Dictionary;
import model.JsonArray;

/**
 * A text set of the conditions report (reportType 12): a title and up to four label/value pairs.
 * The views are looked up by ConditionsViewController.holderForType.
 */
public final class ConditionsTextHolder extends BaseCellHolder {

    public TextView title;
    public RelativeLayout[] layouts;
    public TextView[] labels;
    public TextView[] values;

    public ConditionsTextHolder(TableFragment controller, View view) {
        super(controller, view);
    }

    /**
     * The row indexes the "textSets" array. Slots past the set's items are hidden, since a recycled
     * holder may have shown a longer set.
     */
    @Override
    public void bind(IndexPath indexPath) {
        ConditionsData conditionsData = ConditionsData.getInstance();
        Dictionary set = conditionsData.data.getArray("textSets").getDictionary(indexPath.row);
        Dictionary titleItem = set.getDictionary("title");
        title.setText(titleItem != null ? conditionsData.formatValue(titleItem) : null);
        JsonArray items = set.getArray("items");
        int count = items != null ? items.size() : 0;
        for (int i = 0; i < layouts.length; i++) {
            if (i < count) {
                Dictionary item = items.getDictionary(i);
                layouts[i].setVisibility(View.VISIBLE);
                labels[i].setText(item.getString("displayName"));
                values[i].setText(conditionsData.formatValue(item));
            } else {
                layouts[i].setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Shows up to four condition values, chosen by the config's keys list, plus a condition icon. The
 * constructor adds the settings-changed and conditions-updated actions to the base filter,
 * registers the cell's receiver with the event bus and fills the views once. update rebuilds the
 * texts from ConditionsData each time it is called. unregister must be called when the cell is
 * discarded to detach the receiver from the bus.
 */
package com.welriria.cells;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welriria.apis.SettingsFragment;
import com.welriria.app.R;

import java.util.ArrayList;

import app.lifts.ConditionsData;
import app.lifts.ResortApplication;

import model.Dictionary;
import model.JsonArray;

public class ConditionsCellC extends BaseCell {
    TextView value0;
    TextView value1;
    TextView value2;
    TextView valueBottom;

    public ConditionsCellC(Context context) {
        super(context);
    }

    public ConditionsCellC(Context context, Dictionary config) {
        super(context, R.layout.cell_conditions_c, config);
        filter.addAction(SettingsFragment.settingsChangedAction);
        filter.addAction(ConditionsData.conditionsUpdatedAction);
        this.value0 = (TextView) findViewById(R.id.value0);
        this.value1 = (TextView) findViewById(R.id.value1);
        this.value2 = (TextView) findViewById(R.id.value2);
        this.valueBottom = (TextView) findViewById(R.id.valueBottom);
        if(BaseCell.standardFace != null) {
            this.value0.setTypeface(BaseCell.standardFace);
            this.value1.setTypeface(BaseCell.standardFace);
            this.value2.setTypeface(BaseCell.standardFace);
            this.valueBottom.setTypeface(BaseCell.standardFace);
        }

        ResortApplication.eventBus.registerReceiver(this.receiver, this.filter);
        // update never reads its intent, so null is fine for this first fill.
        this.update(null);
    }

    @Override
    public void unregister() {
        ResortApplication.eventBus.unregisterReceiver(this.receiver);
    }

    @Override
    public void update(Intent intent) {
        Dictionary attribute;
        // Each entry in keys is a dictionary passed to ConditionsData.formatValue. Entry n fills
        // slot n, with slot 3 being the bottom value, so entries past the fourth are ignored.
        JsonArray configArray = (JsonArray) dictionary.get("keys");
        ArrayList cArray = configArray.items;
        int cSize = cArray.size();
        int cIter = 0;
        int atIndex = 0;
        String name = null;
        String value = null;
        while(cIter < cSize) {
            name = null;
            attribute = (Dictionary)cArray.get(cIter);

            value = ConditionsData.getInstance().formatValue(attribute);

            // an explicit prompt wins, otherwise the localized label for the key
            if (attribute.map.containsKey("prompt")) {
                name = attribute.getString("prompt");
            } else {
                String key = attribute.getString("key");
                if (key != null && !key.isEmpty()) {
                    // The label comes from a string resource named after the key. For example, key
                    // snow gives snow_cell in winter and snow_cell_s in summer.
                    name = ResortApplication.stringByName(key.concat(ResortApplication.dataStore.summerSeason ? "_cell_s" : "_cell"));
                }
            }
            // A null value leaves that slot's earlier text in place, but the index still advances
            // so later entries keep their slots.
            if (value != null) {
                if (atIndex == 0) {
                    value0.setText(name + value);
                } else if (atIndex == 1) {
                    value1.setText(name + value);
                } else if (atIndex == 2) {
                    value2.setText(name + value);
                } else if (atIndex == 3) {
                    valueBottom.setText(name + value);
                }
            }
            atIndex++;
            cIter++;
        }
            // The config image wins over the live weatherIcon value. With neither, the image view
            // keeps the visibility its layout gave it.
            String image = dictionary.getString("image");
            if(image==null) {
                attribute = ConditionsData.getInstance().values.getDictionary("weatherIcon");
                if(attribute!=null)
                    image=attribute.getString("value");
            }
            if(image!=null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(ResortApplication.drawableByName(image));
            }
    }
}

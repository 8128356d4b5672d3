/*
 * Abstract holder for a row with a label and a SwitchCompat. It registers itself as the switch's
 * listener, so subclasses handle changes in onCheckedChanged, and it starts the row itself
 * disabled.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

// Handles a switch cell
public abstract class SwitchRowHolder extends BaseCellHolder implements CompoundButton.OnCheckedChangeListener
{
    public final TextView label;
    public final SwitchCompat toggle;
    
    
    public SwitchRowHolder(TableFragment controller)
    {
        super(controller, controller.vInflater.inflate(R.layout.preference_config, controller.recyclerView, false));

        // Set views
        label = (TextView)itemView.findViewById(R.id.value);
        toggle = (SwitchCompat)itemView.findViewById(R.id.preferenceDisplayTextView);
        // Every check change, including one made from code while binding, reaches
        // onCheckedChanged.
        toggle.setOnCheckedChangeListener(this);
        
        setItemEnabled(false);
    }
}

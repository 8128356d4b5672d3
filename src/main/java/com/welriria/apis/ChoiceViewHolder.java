package com.welriria.apis;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Views of a choice row, kept in the row's tag so a recycled row skips findViewById.
 */
public final class ChoiceViewHolder {
    public TextView label;
    public CheckBox checkBox;
}

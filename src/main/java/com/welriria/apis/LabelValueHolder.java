/*
 * Caches a detail row's label and value views, stored as the row's tag.
 */
package com.welriria.apis;

import android.widget.TextView;

public final class LabelValueHolder {
    public TextView label;
    public TextView value;
}

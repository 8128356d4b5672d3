/*
 * Passes a layout chosen by the caller, and the config, straight to HeaderFooterCell and adds
 * nothing of its own.
 */
package com.welriria.cells;

import android.content.Context;

import model.Dictionary;

public final class StyledCell extends HeaderFooterCell {
    public StyledCell(Context context, int layout, Dictionary config) {
        super(context, layout, config);
    }
}

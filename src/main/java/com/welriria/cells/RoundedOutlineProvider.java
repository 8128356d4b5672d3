package com.welriria.cells;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.lifts.ResortApplication;

// Provides a clip outline using a round rect with the given corner radius.
public final class RoundedOutlineProvider extends ViewOutlineProvider {

    // Cell whose size defines the round rect
    public final BaseCell cell;
    // Radius for the round rect corners, scaled by the screen density
    public final float cornerRadius;

    /**
     * The radius is scaled by density in getOutline, not here.
     */
    public RoundedOutlineProvider(BaseCell cell, float cornerRadius) {
        this.cell = cell;
        this.cornerRadius = cornerRadius;
    }

    /**
     * The bounds come from the cell, not the view argument. A radius of 8 at density 2.0 gives 16
     * px corners.
     */
    @Override
    public final void getOutline(View view, Outline outline) {
        // All corners the same, so only need to provide one, which is used for all
        outline.setRoundRect(0, 0, cell.getWidth(), cell.getHeight(), cornerRadius* ResortApplication.density);
    }
}

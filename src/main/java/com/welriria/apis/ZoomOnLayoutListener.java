/*
 * Layout-change listener whose mode picks the fragment it serves. Mode 0 fits the image in a
 * ZoomImageFragment to its view whenever layout changes. Every other mode hands the first layout
 * of a MapFragment2 to that class.
 */
package com.welriria.apis;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.lifts.ResortApplication;

public final class ZoomOnLayoutListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Fragment target;

    public ZoomOnLayoutListener(Fragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i11, int i13, int i12, int i14, int i15, int i16, int i17) {
        switch (mode) {
            case 0:
                // Keep the image at least as large as its view and apply the initial zoom once
                ZoomImageFragment fragment = (ZoomImageFragment) target;
                Drawable drawable = fragment.zoomView.getDrawable();
                // Nothing is done until an image with a positive intrinsic size has been set, so a
                // later layout pass can still apply the zoom.
                if (drawable == null) {
                    return;
                }
                int intrinsicWidth = drawable.getIntrinsicWidth();
                int intrinsicHeight = drawable.getIntrinsicHeight();
                if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
                    return;
                }
                float viewWidth = (float) fragment.zoomView.getWidth();
                float viewHeight = (float) fragment.zoomView.getHeight();
                float imageWidth = (float) intrinsicWidth;
                float imageHeight = (float) intrinsicHeight;
                // Taking the larger ratio makes the image cover the view in both directions.
                // Example: a 1080x1920 view with a 540x1200 image gives max(2.0, 1.6) = 2.0.
                float scaleFit = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
                // The minimum is updated on every layout, so after a size change the image never
                // drops below covering the view.
                fragment.zoomView.setMinZoom(scaleFit);
                if (fragment.zoomView.getCurrentZoom() < scaleFit) {
                    fragment.zoomView.setZoom(scaleFit);
                }
                // The starting zoom is set only once; later layouts adjust only the minimum.
                if (fragment.initialZoomApplied) {
                    return;
                }
                if (fragment.fitToScreen) {
                    fragment.zoomView.setZoom(scaleFit);
                } else if (imageHeight < viewHeight) {
                    fragment.zoomView.setZoom(ResortApplication.density);
                } else {
                    fragment.zoomView.setZoom(ResortApplication.density * (viewHeight / imageHeight));
                }
                fragment.initialZoomApplied = true;
                return;
            // Any nonzero mode expects the target to be a MapFragment2.
            default:
                MapFragment2.handleFirstLayout((MapFragment2) target);
        }
    }
}

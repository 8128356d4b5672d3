/*
 * A settings row whose switch starts or stops location tracking through LocationTracker's
 * trackingMode, following the same rules as the day log card's switch.
 */
package com.welriria.apis;

import android.widget.CompoundButton;

import app.lifts.LocationTracker;

public final class TrackingSwitchListener extends SwitchRowHolder {

    public boolean updating;
    public final TrackViewController controller7;

    public TrackingSwitchListener(TrackViewController controller) {
        super(controller);
        controller7 = controller;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!updating) {
            // bit 4 of the tracking mode marks active tracking
            boolean currentlyTracking = (LocationTracker.getInstance().trackingMode & 4) != 0;
            boolean newState = isChecked && TrackViewController.notificationsOKOnSwitchOf(controller7, toggle);
            if (currentlyTracking != newState) {
                LocationTracker.getInstance().updateTrackingMode(newState ? 4 : 0x14);
            }
            // The switch is reset from the tracker's real mode, guarded by updating so this
            // setChecked does not re-enter the handler.
            updating = true;
            toggle.setChecked((LocationTracker.getInstance().trackingMode & 4) != 0);
            updating = false;
        }
    }

    @Override
    public void bind(IndexPath indexPath) {
        // bind only redraws the row; it never changes the tracking mode.
        label.setText("Tracking");
        updating = true;
        toggle.setChecked((LocationTracker.getInstance().trackingMode & 4) != 0);
        updating = false;
    }

}

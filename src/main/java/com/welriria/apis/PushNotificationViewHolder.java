/*
 * Binds one switch row to a push-tag settings Dictionary from PushManager's allowedTags and reacts
 * to user toggles. When notifications are off, a toggle is refused and a dialog is shown instead.
 * Checking the basedistance tag while lastLocationState is -1 is refused with a location
 * permission request. Any other toggle is written to the settings and followed by a delayed
 * refresh, and the updating flag marks programmatic changes so they are not handled as user input.
 */
package com.welriria.apis;

import android.widget.CompoundButton;

import app.lifts.PushManager;
import app.lifts.RegionManager;
import app.lifts.ResortApplication;
import androidx.appcompat.app.AlertDialog;
import model.Dictionary;

public final class PushNotificationViewHolder extends SwitchRowHolder {
    public Dictionary settings;
    public final PushViewController controller2;
    public boolean updating;

    public PushNotificationViewHolder(PushViewController controller) {
        super(controller);
        this.controller2 = controller;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!this.updating) {
            if (!PushManager.getInstance().isSummaryChannelEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.controller2.pa, 2132017469);
                builder.setIcon(2131231355);
                AlertDialog.Builder titled = builder.setTitle("Allow Notifications");
                titled.setMessage("To alert you when friends share their locations, or the resort has sent you a message, the app needs your permission to display notifications.");
                titled.setIcon(2131755008);
                titled.setPositiveButton("Configure\u2026", new DialogClickListener(this, 1));
                titled.setNegativeButton("Not Now", new LeaderboardDialogClickListener(8));
                this.controller2.pa.showAlert(builder.create(), "PushNoteAlert", false, true);
                // Setting updating around setChecked stops the forced uncheck from re-entering
                // this handler and showing the alert again.
                this.updating = true;
                this.toggle.setChecked(false);
                this.updating = false;
            } else if (!"basedistance".equals(this.settings.getString("pw_notification_tag_name")) || !isChecked || RegionManager.getInstance().lastLocationState != -1) {
                this.settings.setValue(isChecked, "enabled");
                // Removing the task before posting it again restarts the 2000 ms delay, so rapid
                // toggles lead to a single refresh as long as getRefreshTask returns the same task
                // object.
                ResortApplication.mainHandler.removeCallbacks(PushViewController.getRefreshTask(this.controller2));
                ResortApplication.mainHandler.postDelayed(PushViewController.getRefreshTask(this.controller2), 2000);
            } else {
                this.controller2.pa.requestPermissionIfNeeded("android.permission.ACCESS_FINE_LOCATION");
                // updating is not set here, so this uncheck re-enters the handler with isChecked
                // false and is saved as disabled by the branch above.
                this.toggle.setChecked(false);
            }
        }
    }

    @Override
    public final void bind(IndexPath currentItem) {
        this.settings = (Dictionary) PushManager.getInstance().allowedTags.get(currentItem.row);
        this.label.setText(this.settings.getString("display_name"));
        // The guard keeps the saved state being restored on a recycled row from counting as a user
        // toggle.
        this.updating = true;
        this.toggle.setChecked(this.settings.getBoolean("enabled"));
        this.updating = false;
    }
}

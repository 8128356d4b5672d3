package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.lifts.ResortApplication;

/**
 * Button of an alert: kind 1 ("Settings…") opens the system location settings; every other kind
 * ("Later", "Cancel") only closes the alert.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogCancelListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                ResortApplication.currentActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                return;
            default:
                dialog.dismiss();
        }
    }
}

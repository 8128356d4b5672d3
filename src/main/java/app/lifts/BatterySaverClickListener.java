/*
 * Dialog button handler that stores settingValue into the owning tracker's pendingCount before
 * anything else, then opens the system battery saver settings screen from the application's
 * current activity.
 */
package app.lifts;

import android.content.DialogInterface;
import android.content.Intent;

public final class BatterySaverClickListener implements DialogInterface.OnClickListener {
    public final LocationTracker owner;
    public final int settingValue;
    public BatterySaverClickListener(LocationTracker owner, int settingValue) {
        this.owner = owner;
        this.settingValue = settingValue;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.pendingCount = settingValue;
        Intent intent = new Intent("android.settings.BATTERY_SAVER_SETTINGS");
        ResortApplication.currentActivity.startActivity(intent);
    }
}

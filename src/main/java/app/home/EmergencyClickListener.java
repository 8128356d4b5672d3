package app.home;

import android.content.DialogInterface;

import app.lifts.LocationTracker;

/**
 * Buttons of the emergency alert. Each sets what MainActivity.onLocationChanged does with the next
 * fix (kind 3: show latitude and longitude, 4: send them by SMS, 5: send them by email) and asks
 * for that fix.
 */
public final class EmergencyClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public EmergencyClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.locationMode = kind - 2;
        LocationTracker.getInstance().requestLocation(activity, true);
    }
}

package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import com.welriria.apis.SettingsFragment;

/**
 * Buttons of MainActivity's prompts: kind 0 "Start Tracking" and kind 1 "Not Now" of the run
 * tracking prompt, kind 2 "Sign In"/"Sign Up"; kind 3 "Yes" of the season switch alert and kind 4
 * "Rate" of the review alert (both shown from RunnableTask). The prompt is no longer the active
 * alert once a button is tapped.
 */
public final class AlertActionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public AlertActionListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.activeAlert = null;
        switch (kind) {
            case 0:
                LocationTracker.getInstance().updateTrackingMode(4);
                return;
            case 1:
                return;
            case 2:
                AccountManager.getInstance().showManageDialog(activity, false);
                return;
            case 3:
                // The other season is stored ("1" summer, "0" winter); the receiver of
                // settingsChangedAction then switches the data over.
                AppPrefs.putString("pref_season", ResortApplication.dataStore.summerSeason ? "0" : "1");
                ResortApplication.broadcastIntent(SettingsFragment.settingsChangedAction);
                return;
            default:
                AppPrefs.putDate("lastReviewedDate", new Date());
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ResortApplication.resourcePackage));
                intent.setPackage("com.android.vending");
                try {
                    activity.startActivity(intent);
                } catch (Exception e) {
                    ResortApplication.showToast(0, "Unable to Open URL");
                }
        }
    }
}

package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.lifts.ResortApplication;

/**
 * "Update…" of the update alert (kind 2): opens the app's Play Store page, where the update is
 * installed; a failure comes back to MainActivity as request 151.
 */
public final class MainClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MainClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + ResortApplication.resourcePackage));
        intent.setPackage("com.android.vending");
        try {
            activity.startActivityForResult(intent, 151);
        } catch (Exception e) {
            ResortApplication.showWarnAlert("Update Failed", "Unable to install update.");
        }
    }
}

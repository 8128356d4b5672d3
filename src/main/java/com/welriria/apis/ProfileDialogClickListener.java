/*
 * Handles a button of a dialog on the track detail screen. A which of 0 opens the account sign-in
 * dialog. Any other value records that the Strava consent prompt was shown and posts the host's
 * log as an activity.
 */
package com.welriria.apis;

import android.content.DialogInterface;

import app.lifts.AppPrefs;
import app.lifts.StravaUploader;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final TrackDetailController host;
    public final int which;

    public ProfileDialogClickListener(TrackDetailController host, int which) {
        this.which = which;
        this.host = host;
    }

    private void onClickConsent(DialogInterface dialogInterface, int i) {
        // The flag is saved before posting, so the prompt counts as shown even if the upload later
        // fails.
        AppPrefs.putBool("stravaConsentShown", true);
        StravaUploader.getInstance().postActivity(this.host.log);
    }

    private void onClickSignIn(DialogInterface dialogInterface, int i) {
        TrackDetailController controller = this.host;
        AccountDialogFragment dialogFragment = AccountDialogFragment.newInstance(false);
        controller.pa.showDialog(dialogFragment, "profileDialog");
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.which) {
            case 0:
                onClickSignIn(dialogInterface, i);
                break;
            default:
                onClickConsent(dialogInterface, i);
                break;
        }
    }
}

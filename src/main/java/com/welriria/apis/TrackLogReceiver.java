/*
 * Reacts to broadcasts in one of three modes set by kind. Kind 0 ignores every intent. Kind 1
 * shows an error alert for the uploader's error action and a connection notice for its authorized
 * action, and any other kind shows only the error alert.
 */
package com.welriria.apis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.lifts.ResortApplication;
import app.lifts.StravaUploader;

public final class TrackLogReceiver extends BroadcastReceiver{
    /**
     * Fixed at construction; chooses which actions onReceive responds to.
     */
    public final int kind;

    public TrackLogReceiver(int i) {
        super();
        kind = i;
    }

    private final void handleIntent(Context context, Intent intent) {

    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                break;

            case 1:
                if (StravaUploader.ERROR_ACTION.equals(intent.getAction())) {
                    // The error broadcast carries its Exception as a serializable extra under the
                    // noteTag key.
                    ResortApplication.showErrorAlert((Exception) intent.getSerializableExtra("noteTag"));
                } else if (StravaUploader.AUTHORIZED_ACTION.equals(intent.getAction())) {
                    ResortApplication.showWarnAlert("Connected with Strava",
                            "After you have finished each day's activity, go to the Tracking Detail screen to post the activity to Strava.");
                }
                break;

            default:
                if (StravaUploader.ERROR_ACTION.equals(intent.getAction())) {
                    ResortApplication.showErrorAlert((Exception) intent.getSerializableExtra("noteTag"));
                }
                return;
        }
    }

}

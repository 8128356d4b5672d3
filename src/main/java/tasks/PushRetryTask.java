package tasks;

import android.widget.PopupWindow;

import com.google.firebase.messaging.v_2;

import java.util.Date;

import app.lifts.AppPrefs;
import app.lifts.LeaderboardManager;
import app.lifts.PushManager;
import app.lifts.StravaUploader;

/**
 * A delayed step, chosen by kind: 3 takes the banner popup down, 7 asks again for the locations of
 * the group shown on the map, 8 records that the Pushwoosh tags were stored and reads them back, 9 asks Strava for the
 * state of the last upload.
 */
public final class PushRetryTask implements Runnable {
    public final int kind;
    public final Object target;

    public PushRetryTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3: {
                PopupWindow popup = (PopupWindow) ((v_2) target).c;
                if (popup != null)
                    popup.dismiss();
                return;
            }
            case 7: {
                LeaderboardManager manager = (LeaderboardManager) target;
                manager.setMapController(manager.mapController);
                return;
            }
            case 8: {
                PushManager manager = (PushManager) target;
                // only stored topics make the day's tags check; a base-distance update alone does not
                if (!manager.allowedTags.items.isEmpty()) {
                    manager.tagsSent = true;
                    AppPrefs.putDate("tagsCheckDate", new Date());
                }
                // the held bundle is read back, so the topic switches show the stored values
                manager.pushwoosh.getTags(new app.lifts.PushCallback(manager, 2));
                return;
            }
            default:
                ((StravaUploader) target).checkUploadStatus();
        }
    }
}

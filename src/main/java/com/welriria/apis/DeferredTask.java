/*
 * Runs one of several small app actions, chosen by taskId, so they can be posted to a handler or
 * executor as a Runnable. These actions include an email-change alert, pushing notification tags,
 * loading EmojiCompat, toasts, broadcasts and a check for a stationary location. A shared static
 * instance is fixed to id 3. The constructor taking a network error always uses id 8, whose case
 * does nothing.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.PointF;
import android.os.Trace;

import androidx.emoji2.text.EmojiCompat;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.LocationTracker;
import app.lifts.PushCallback;
import app.lifts.PushManager;
import app.lifts.ResortApplication;
import com.google.android.gms.internal.measurement.zzkm;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.TagsBundle;
import java.io.IOException;
import java.util.Iterator;
import model.Dictionary;
import net.NetworkError;

public final class DeferredTask implements Runnable {
    /**
     * Shared instance for task 3, so callers can post it without allocating a new object.
     */
    public static final DeferredTask instance = new DeferredTask(3);
    public final int taskId;

    public DeferredTask(int taskId) {
        this.taskId = taskId;
    }

    private void doNothing() {
        //No operation performed.
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                // Marks the account as unverified before telling the user the change only takes
                // effect after they confirm it.
                AccountManager.getInstance().emailVerified = false;
                ResortApplication.showWarnAlert("Changed Email Address", "Your email address will be changed after you respond to a confirmation email sent to your current address.\n\nYou must then sign out and sign in again with your new credentials.");
                return;
            case 1: {
                PushManager pushManager = PushManager.getInstance();
                TagsBundle.Builder builder = new TagsBundle.Builder();
                // Each allowed-tag dictionary becomes one integer tag. Ordinary tags send 1 or 0
                // from their enabled flag.
                Iterator it = pushManager.allowedTags.list.iterator();
                while (it.hasNext()) {
                    Dictionary dictionary = (Dictionary) it.next();
                    String tagName = dictionary.getString("pw_notification_tag_name");
                    boolean r = dictionary.getBoolean("enabled");
                    // The basedistance tag is the exception: its enabled flag is saved locally as
                    // localPushEnabled, and the tag carries the current base distance instead of 1
                    // or 0.
                    if ("basedistance".equals(tagName)) {
                        AppPrefs.putBool("localPushEnabled", r);
                        builder.putInt(tagName, PushManager.getBaseDistance());
                    } else {
                        builder.putInt(tagName, r ? 1 : 0);
                    }
                }
                TagsBundle build = builder.build();
                Pushwoosh pushwoosh = pushManager.pushwoosh;
                // With no Pushwoosh client the bundle is built but never sent.
                if (pushwoosh != null) {
                    pushwoosh.setTags(build, new PushCallback(pushManager, 0));
                    return;
                }
                return;
            }
            case 2:

                try {
                    // The trace section is closed in finally, so it ends even if load throws.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (EmojiCompat.isConfigured()) {
                        EmojiCompat.get().load();
                    }
                } finally {
                    Trace.endSection();
                }
                return;
            case 3:
                zzkm.zzc();
                return;
            case 4:
                ResortApplication.broadcastIntent(".networkOn");
                return;
            case 5:
                ResortApplication.checkArAvailability();
                return;
            case 6:
                ResortApplication.showToast(0, "Unable to update cams");
                return;
            case 7:
                ResortApplication.showToast(0, "Unable to update contacts");
                return;
            case 8:
                // Id 8, set by the network-error constructor, deliberately does nothing.
                break;
            case 9: {
                LocationTracker tracker = LocationTracker.getInstance();
                long now = System.currentTimeMillis();
                // The pref_suspend preference is an index into suspendDelays, and the entry it
                // selects is a delay in seconds.
                int idx = AppPrefs.getIntFromString("pref_suspend");
                int[] suspendDelays = LocationTracker.suspendDelays;
                int delaySec = suspendDelays[idx];
                // A delay of 0 or less disables the check. For example, with a delay of 300 the
                // notice fires once more than 300,000 ms have passed since lastFixTime.
                if (delaySec > 0 && now > ((long) delaySec) * 1000 + tracker.lastFixTime) {
                    PointF pointF = tracker.lastPoint;
                    // With no usable last point (null, or an x or y of exactly 0), a fixed
                    // resource message is used instead of the elapsed minutes.
                    if (pointF == null || pointF.x == 0.0f || pointF.y == 0.0f) {
                        int msgId = ResortApplication.dataStore.useSuspendedMessage ? R.string.suspendedundwnatuscrls3 : R.string.stationary1;
                        tracker.notifySuspended(ResortApplication.resources.getString(msgId));
                    } else {
                        Object[] objArr = new Object[1];
                        // Integer division gives whole minutes, so a delay of 300 reads "You had
                        // not moved in 5 min" and a delay of 90 reads 1 min.
                        objArr[0] = Integer.valueOf(delaySec / 60);
                        tracker.notifySuspended(String.format("You had not moved in %d min", objArr));
                    }
                }
                break;
            }
            case 10:
                ResortApplication.broadcastIntent(PushManager.pushHistoryAction, 1, null);
                return;
            // Any id outside 0 to 10 shows the no-connection toast.
            default:
                ResortApplication.showToast(0, "There Is No Internet Connection");
                return;
        }
    }

    /**
     * Both arguments are ignored; only the fixed id 8 is stored.
     */
    public DeferredTask(NetworkError networkError, IOException ioe) {
        this.taskId = 8;
    }
}

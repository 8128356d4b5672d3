/*
 * Routes HTTP results for five requester types chosen by kind, with target holding that requester.
 * Kind 0 handles the app auth token: it stores the token and its expiration, then signals the
 * Callback2 target. Kind 1 clears a wait-time report's pendingReport and re-authenticates on a
 * 401. Kind 2 records lift feed status. Kind 3 turns a downloaded bitmap into the popup image. Any
 * other kind loads the allowed push tags and sends them. Outside kind 0, failures are only logged
 * or ignored.
 */
package app.lifts;

import android.graphics.Bitmap;
import android.util.Log;

import app.work.ApiCallback;
import app.callbacks.Callback2;
import model.Dictionary;
import model.ImageData;
import model.JsonArray;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public final class RequestCallback extends ApiCallback {
    public final int kind;
    public final Object target;

    private final void handleError(Exception exc) {
    }

    public RequestCallback(Object obj, int i) {
        super();
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFailure(Exception exc) {
        switch (this.kind) {
            case 0:
                Callback2 callback2 = (Callback2) this.target;
                // A null target is allowed for kind 0; the result is then dropped.
                if (callback2 != null) {
                    callback2.onResult(null, exc);
                    return;
                }
                return;
            case 1:
                Log.e("DwellManager", String.valueOf(exc.getMessage()));
                return;
            case 2:
                return;
            case 3:
                exc.printStackTrace();
                return;
            default:
                Log.e("RTPushwooshManager", "error");
                return;
        }
    }

    @Override
    public final void onHttpError(int i) {
        switch (this.kind) {
            case 0:
                Callback2 callback2 = (Callback2) this.target;
                if (callback2 != null) {
                    callback2.onResult(null, DataUtils.makeError("Authentication error", String.format("HTTP error: status %d", new Object[]{Integer.valueOf(i)})));
                    return;
                }
                return;
            case 1:
                if (i == 401) {
                    // A 401 starts re-authentication with a ReauthCallback that holds this same
                    // callback.
                    ResortApplication.authenticate(true, new com.google.firebase.messaging.ReauthCallback(this, 8));
                    return;
                } else {
                    // Other statuses are wrapped in an error only so that its message can be
                    // logged.
                    Log.e("DwellManager", DataUtils.makeError("", String.format("HTTP error: status %d", new Object[]{Integer.valueOf(i)})).getMessage());
                    return;
                }
            case 2:
                Log.e("LiftsManager", String.format("HTTP error: status %d", new Object[]{Integer.valueOf(i)}));
                return;
            case 3:
                Log.e("NoticeManager", String.format("HTTP error: status %d", new Object[]{Integer.valueOf(i)}));
                return;
            default:
                Log.e("RTPushwooshManager", String.format("HTTP error: status %d", new Object[]{Integer.valueOf(i)}));
                return;
        }
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 0:
                // Expects a JSON object with token and expiration. Both are stored as strings, and
                // the expiration is not parsed into a date.
                Dictionary dictionary = (Dictionary) DataUtils.parseJson((String) obj);
                AppPrefs.putString("appAuthToken", dictionary.getString("token"));
                AppPrefs.putString("appAuthTokenDate", dictionary.getString("expiration"));
                Callback2 callback2 = (Callback2) this.target;
                if (callback2 != null) {
                    callback2.onResult(null, null);
                    return;
                }
                return;
            case 1:
                ((WaitTimeReporter) this.target).pendingReport = null;
                return;
            case 2:
                LiftStatus liftStatus = (LiftStatus) this.target;
                // The fetch time is stamped before the body is parsed. includeDwell is then set to
                // the negation of disable_wait_times.
                liftStatus.lastFeedStatusFetch = new Date();
                liftStatus.includeDwell = !((Dictionary) DataUtils.parseJson((String) obj)).getBool("disable_wait_times");
                return;
            case 3:
                NoticeManager noticeManager = (NoticeManager) this.target;
                if (obj != null) {
                    // The scale target is 100 times the screen density, for example 300 at density
                    // 3.0. The result is re-encoded as PNG, which ignores the quality value, so
                    // its bytes can be kept in the popup dictionary.
                    Bitmap bitmap = DataUtils.scaleBitmap((Bitmap) obj, (int) (ResortApplication.density * 100.0f));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    ImageData imageData = new ImageData(byteArray);
                    Dictionary dictionary2 = noticeManager.popupDictionary;
                    // Without a popup dictionary the image is discarded, and nothing is saved or
                    // broadcast.
                    if (dictionary2 != null) {
                        dictionary2.setObject("imageData", imageData);
                        AppPrefs.putJson("popupDictionary", noticeManager.popupDictionary);
                        ResortApplication.broadcastIntent(".popupMessageUpdated");
                        return;
                    }
                    return;
                }
                return;
            default:
                // Adds a tag entry named basedistance, labelled with the resort name, to the list
                // from the response before it is saved.
                Dictionary dictionary3 = new Dictionary();
                dictionary3.setValue("basedistance", "pw_notification_tag_name");
                dictionary3.setValue("All topics while I'm near " + ResortApplication.dataStore.getResortName(), "display_name");
                PushManager pushManager = (PushManager) this.target;
                // Replaces allowedTags outright; notification_tags must hold an array or the cast
                // fails.
                pushManager.allowedTags = (JsonArray) ((Dictionary) DataUtils.parseJson((String) obj)).getObject("notification_tags");
                pushManager.allowedTags.add(dictionary3);
                AppPrefs.putJson("allowedTags", pushManager.allowedTags);
                // A null date stamps the current time; tagsSent is cleared before sendTags is
                // called.
                AppPrefs.putDate("tagsCheckDate", null);
                pushManager.tagsSent = false;
                pushManager.sendTags();
                return;
        }
    }
}

/*
 * Runs one deferred callback, chosen by kind, against a target object and a payload, as a Runnable
 * that can be posted to a handler. Each kind casts target and payload to the types its branch
 * expects, so a task must be built with a matching pair; kinds outside 0 to 9 do nothing. Most
 * branches store the payload on a manager's fields and then broadcast an intent, so receivers find
 * the state already updated. Kinds 8 and 9 handle activity upload and token responses, posting a
 * PushRetryTask after four seconds while an upload is pending.
 */
package app.lifts;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import app.touch.Dispatcher2;
import app.work.ApiCallback;
import app.work.MultiTypeHolder;
import app.work.ProxyHolder;
import app.work.PushHolder;

import com.google.firebase.auth.FirebaseAuth;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedHashMap;

import okhttp3.Response;

import model.Dictionary;
import model.JsonArray;

import tasks.PushRetryTask;

public final class CallbackTask implements Runnable {
    /**
     * Selects the branch in run and so fixes the runtime types that target and payload must have.
     */
    public final int kind;
    public final Object payload;
    public final Object target;

    public CallbackTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:  // ContactsManager.contactsUpdated
                ((ContactsManager) ((Dispatcher2) this.target).target).contactsRoot = (Dictionary) this.payload;
                ResortApplication.broadcastIntent(ContactsManager.contactsUpdated);
                return;
            case 1:  // ApiCallback.onFailure(IOException)
                ((ApiCallback) ((http.CallbackAdapter) this.target).callback).onFailure((IOException) this.payload);
                return;
            case 2:  // ApiCallback.onHttpError(int)
                ((ApiCallback) ((http.CallbackAdapter) this.target).callback).onHttpError(((Response) this.payload).code());
                return;
            case 3: {  // ApiCallback.onSuccess(Object) with try/catch
                ApiCallback callback = (ApiCallback) ((http.CallbackAdapter) this.target).callback;
                // An exception from onSuccess is handed to the same callback's onFailure instead
                // of propagating out of run.
                try {
                    callback.onSuccess(this.payload);
                    return;
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
            }
            case 4:  // ApiCallback.onFailure(Exception)
                ((ApiCallback) ((http.CallbackAdapter) this.target).callback).onFailure((Exception) this.payload);
                return;
            case 5: {  // NoticeManager tile and popup update
                NoticeManager notices = (NoticeManager) ((Dispatcher2) this.target).target;
                Dictionary data = (Dictionary) this.payload;
                // A null payload leaves both tile and popup state unchanged and sends no
                // broadcast.
                if (data != null) {
                    Dictionary tile = (Dictionary) data.get("tileDictionary");
                    // The stored tile changes only when the new tile differs or has been removed;
                    // an equal tile leaves prefs untouched and sends no tileMessageUpdated
                    // broadcast.
                    if ((tile != null && !tile.equals(notices.tileDictionary))
                            || (tile == null && notices.tileDictionary != null)) {
                        notices.tileDictionary = tile;
                        if (tile != null) {
                            SharedPreferences sp = AppPrefs.prefs;
                            AppPrefs.putString("tileDictionary", tile.toJson());
                        } else {
                            AppPrefs.remove("tileDictionary");
                        }
                        ResortApplication.broadcastIntent(".tileMessageUpdated");
                    }
                    // Unlike the tile, the popup is replaced, persisted or cleared and broadcast
                    // on every update, even when unchanged.
                    Dictionary popup = (Dictionary) data.get("popupDictionary");
                    notices.popupDictionary = popup;
                    if (popup != null) {
                        String imageUrl = popup.getString("imageUrl");
                        // The popup image is requested through RequestCallback mode 3 on the
                        // notice manager before the popup is saved.
                        RequestCallback cb = new RequestCallback(notices, 3);
                        ResponseCache.fetchUrl(imageUrl, cb);
                        AppPrefs.putJson("popupDictionary", notices.popupDictionary);
                    } else {
                        AppPrefs.remove("popupDictionary");
                    }
                    ResortApplication.broadcastIntent(".popupMessageUpdated");
                    return;
                }
                return;
            }
            case 6: {  // AccountManager.authChangedAction
                Dictionary profile = ((AccountManager) this.target).profile;
                FirebaseAuth auth = (FirebaseAuth) this.payload;
                // Profile fields are filled only while a user is signed in; with no user they keep
                // earlier values, and the broadcast still fires.
                if (auth.getCurrentUser() != null) {
                    profile.putString(auth.getCurrentUser().getEmail(), "email_address");
                    profile.putString(auth.getCurrentUser().getDisplayName(), "display_name");
                }
                ResortApplication.broadcastIntent(AccountManager.authChangedAction);
                return;
            }
            case 7: {  // PushManager.pushHistoryAction
                PushHolder holder = (PushHolder) this.target;
                ((PushManager) holder.target).pendingTags = (JsonArray) this.payload;
                ResortApplication.broadcastIntent(PushManager.pushHistoryAction);
                ((PushManager) holder.target).lastFetchDate = new Date();
                return;
            }
            case 8: {  // Strava upload status
                ProxyHolder holder = (ProxyHolder) this.target;
                // Only responses whose request path contains uploads are handled; all others are
                // ignored.
                if (((String) holder.primary).contains("uploads")) {
                    String status = ((Dictionary) this.payload).getString("status");
                    // While processing continues, a spinner is shown and a PushRetryTask of kind 9
                    // is posted to the main handler to run after 4000 ms.
                    if ("Your activity is still being processed.".equals(status)) {
                        StravaUploader uploader = (StravaUploader) holder.secondary;
                        String errorAction = StravaUploader.ERROR_ACTION;
                        ResortApplication.showSpinner("");
                        ResortApplication.mainHandler.postDelayed(new PushRetryTask(uploader, 9), 4000L);
                        return;
                    } else {
                        // Any other status ends the wait; only the ready status adds a
                        // confirmation toast.
                        ResortApplication.showSpinner(null);
                        if ("Your activity is ready.".equals(status)) {
                            Toast.makeText(ResortApplication.appContext, "Strava Activity Posted", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            case 9: {  // StravaUploader callback handler
                Dictionary response = (Dictionary) this.payload;
                LinkedHashMap values = response.map;
                MultiTypeHolder holder = (MultiTypeHolder) this.target;
                StravaUploader uploader = (StravaUploader) holder.secondary;
                String path = (String) holder.primary;
                // A refresh_token path merges the new fields into the stored data, keeping keys
                // the refresh omits; any other token path replaces the data whole.
                if (path.contains("token")) {
                    if (path.contains("refresh_token")) {
                        uploader.stravaData.putAll(values);
                    } else {
                        uploader.stravaData = response;
                    }
                    // The token data is set before uploadActivity runs for the pending activity,
                    // and the pending activity is cleared afterwards so it is sent once.
                    Dictionary pending = uploader.pendingActivity;
                    if (pending != null) {
                        uploader.uploadActivity(pending);
                        uploader.pendingActivity = null;
                    }
                    AppPrefs.putJson("stravaData", uploader.stravaData);
                    ResortApplication.broadcastIntent(StravaUploader.AUTHORIZED_ACTION);
                    return;
                } else if (path.contains("uploads")) {
                    uploader.lastPost.putAll(values);
                    AppPrefs.putJson("stravaLastPost", uploader.lastPost);
                    ResortApplication.showSpinner("");
                    ResortApplication.mainHandler.postDelayed(new PushRetryTask(uploader, 9), 4000L);
                    return;
                } else {
                    return;
                }
            }
        }
    }
}

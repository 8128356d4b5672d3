/*
 * Callback for three HTTP request types, with owner and data cast by kind. Cam lookups use a
 * CamsManager and the cam Dictionary. Feed loads use a ResponseCache and a request map holding
 * "url" and "delegates"; they store normalized text on the map, pass it to each listener and call
 * finishLoad with a success flag. Logins use a LeaderboardManager and a Callback2; they store the
 * token and user id, broadcast the update, retry or flush pending work and then report to the
 * callback.
 */
package app.lifts;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import app.work.ApiCallback;
import app.callbacks.Callback2;
import app.callbacks.FeedListener;
import model.Dictionary;

import org.json.JSONObject;

// kind 0 resolves a cam video URL, 1 delivers feed data, any other value handles a login response
public final class FeedLoadCallback extends ApiCallback {
    public final int kind;
    /**
     * CamsManager, ResponseCache or LeaderboardManager, matching kind 0, 1 or other.
     */
    public final Object owner;
    /**
     * The cam Dictionary, the feed request map or the login Callback2, matching kind.
     */
    public final Object data;

    public FeedLoadCallback(Object owner, Object data, int kind) {
        super();
        this.kind = kind;

        this.owner = owner;
        this.data = data;
    }

    @Override
    public final void onHttpError(int status) {
        switch(this.kind) {
            case 0: {
                break;
            }
            case 1: {
                HashMap request = (HashMap)this.data;
                // A 401 from the feed host checked here asks for re-authentication before the load
                // is finished as failed.
                if(status == 401 && ((String)request.get("url")).contains("api.feedhost.example")) {
                    ResortApplication.authenticate(true, null);
                }

                Log.e("FeedLoader", String.format("HTTP error: status %d", status));
                ResponseCache.finishLoad((ResponseCache)this.owner, request, false);
                break;
            }
            default: {
                Callback2 callback = (Callback2)this.data;
                // The callback may be null here, and then the error is dropped.
                if(callback != null) {
                    callback.onResult(null, DataUtils.createError("Authentication error", "Unable to authorize the user"));
                }

                return;
            }
        }
    }

    @Override
    public final void onFailure(Exception error) {
        switch(this.kind) {
            case 0: {
                break;
            }
            case 1: {
                ResponseCache.finishLoad((ResponseCache)this.owner, (HashMap)this.data, false);
                break;
            }
            default: {
                ((Callback2)this.data).onResult(null, error);
                return;
            }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        switch(this.kind) {
            case 0: {
                Dictionary cam = (Dictionary)this.data;
                try {
                    if(((CamsManager)this.owner).cams.items.indexOf(cam) >= 0) {
                        JSONObject camera = new JSONObject((String)result).getJSONArray("cameras").getJSONObject(0);
                        cam.putString("http://" + camera.getString("server") + "/camera/" + camera.getString("id") + "/relay/playlist.m3u8", "videoURL");
                    }
                }
                catch(Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }

                return;
            }
            case 1: {
                HashMap request = (HashMap)this.data;
                String text = (String)result;
                // Empty text skips storing and listeners, and the load finishes with false.
                if(!text.isEmpty()) {
                    ArrayList delegates = (ArrayList)request.get("delegates");
                    // Text starting with "BEGIN:" or accepted by looksLikeMarkup is left as is.
                    // Other text has each whitespacePattern match replaced by one space.
                    if(!text.startsWith("BEGIN:") && !DataUtils.looksLikeMarkup(text)) {
                        Pattern pattern = ResponseCache.whitespacePattern;
                        // find is checked first so replaceAll runs only when there is something to
                        // replace.
                        if(pattern.matcher(text).find()) {
                            text = pattern.matcher(text).replaceAll(" ");
                        }

                        if(!text.contains("<![CDATA[")) {
                            // A bare "& " is escaped unless the text has CDATA, so "Fish & Chips"
                            // becomes "Fish &amp; Chips".
                            text = text.replace("& ", "&amp; ");
                        }
                    }

                    // Stored before the listeners run.
                    request.put("lastUpdate", new Date());
                    request.put("data", text);
                    int size = delegates.size();
                    for(int i = 0; i < size; i++) {
                        FeedListener listener = (FeedListener)delegates.get(i);
                        // Each listener has its own try, so one that throws does not stop the
                        // rest.
                        try {
                            listener.onData(text, (String)request.get("url"));
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Success means the text was not empty.
                ResponseCache.finishLoad((ResponseCache)this.owner, request, !text.isEmpty());
                return;
            }
            default: {
                Dictionary response = (Dictionary)DataUtils.parseJson((String)result);
                AppPrefs.putString("userToken", response.getString("token"));
                AppPrefs.putString("userTokenDate", response.getString("expiration"));
                LeaderboardManager manager = (LeaderboardManager)this.owner;
                manager.setCurrentUserInfo((Dictionary)response.getValue("user"));
                // Read back from currentUserInfo after setCurrentUserInfo. A null id removes the
                // stored "currentUserID".
                String userId = manager.currentUserInfo.getString("external_id");
                manager.currentUserId = userId;
                if(userId == null) {
                    AppPrefs.remove("currentUserID");
                } else {
                    AppPrefs.putString("currentUserID", userId);
                }

                ResortApplication.broadcastIntent(LeaderboardManager.leadUserUpdatedAction);
                // Pending log and group fetch run only when retryPendingCommand returns false.
                if(!manager.retryPendingCommand()) {
                    manager.flushPendingLog();
                    manager.fetchGroupMemberships(null);
                }

                ((Callback2)this.data).onResult(null, null);
                return;
            }
        }
    }
}

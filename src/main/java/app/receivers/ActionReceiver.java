package app.receivers;

import java.io.IOException;

import app.callbacks.Callback2;
import app.lifts.AppPrefs;
import app.lifts.ApiCallRunnable;
import app.lifts.DataUtils;
import app.lifts.FailureRunnable;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import model.Dictionary;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Reply of a POST, PATCH or DELETE to the leaderboard API (LeaderboardManager.sendSignedRequest),
 * handled on the main thread. A success updates the manager by endpoint (the user record, a posted
 * day of tracks, a group or group membership) and is passed to the callback; an error status goes to
 * ApiCallRunnable, a failed call to FailureRunnable.
 */
public final class ActionReceiver implements Callback {
    public final LeaderboardManager owner;
    public final String endPoint;
    public final String method;
    public final Callback2 callback;
    public final String body;
    /** 1 = sent with the app token, 2 = with the user token. */
    public final int mode;

    public ActionReceiver(LeaderboardManager owner, String endPoint, String method, Callback2 callback, String body, int mode) {
        this.owner = owner;
        this.endPoint = endPoint;
        this.method = method;
        this.callback = callback;
        this.body = body;
        this.mode = mode;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (endPoint.endsWith("resort_days"))
            ResortApplication.mainHandler.post(() -> owner.logUploadInProgress = false);
        ResortApplication.mainHandler.post(new FailureRunnable(callback, e, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String text = response.body().string();
        Dictionary reply = text.isEmpty() ? new Dictionary() : (Dictionary) DataUtils.parseJson(text);
        if (response.isSuccessful())
            ResortApplication.mainHandler.post(() -> succeeded(reply));
        else {
            if (endPoint.endsWith("resort_days"))
                ResortApplication.mainHandler.post(() -> owner.logUploadInProgress = false);
            ResortApplication.mainHandler.post(new ApiCallRunnable(this, reply, response, endPoint, method, body, mode, callback));
        }
    }

    final void succeeded(Dictionary reply) {
        owner.commandSucceeded(endPoint);
        if (endPoint.endsWith("resort_days")) {
            owner.logUploadInProgress = false;
            AppPrefs.remove("leadPendingLog");
            ResortApplication.broadcastIntent(LeaderboardManager.leadLogPostedAction);
        } else if (endPoint.contains("user_groups")) {
            owner.fetchGroupMemberships(null);
            ResortApplication.broadcastIntent(LeaderboardManager.groupMemberStatusChangedAction);
        } else if (endPoint.startsWith("users") && !method.equals("DELETE") && !endPoint.endsWith("urr_locations")) {
            Dictionary user = reply.getDictionary("user");
            if (user != null) {
                owner.currentUserId = user.getString("external_id");
                AppPrefs.putString("currentUserID", owner.currentUserId);
                owner.setCurrentUserInfo(user);
                ResortApplication.broadcastIntent(LeaderboardManager.leadUserUpdatedAction);
            }
        }
        if (callback != null)
            callback.onResult(reply, null);
    }
}

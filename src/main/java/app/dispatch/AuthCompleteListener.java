/*
 * For kind 12, the token is read from the task only if it succeeded, then passed (null otherwise)
 * with id and callback to LeaderboardManager.requestAuthToken. Any other kind treats owner as the
 * AccountManager: failure goes to handleAuthError, and success clears leaderboard and profile
 * state, then broadcasts the profile update.
 */
package app.dispatch;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.appcheck.AppCheckToken;

import app.callbacks.Callback2;
import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * Completion of a Firebase task, by kind: 12 the app-check token for a user token request (sent
 * without a signature when none came), 13 the deletion of the Firebase account, after which the
 * leaderboard user is deleted and the session ends.
 */
public final class AuthCompleteListener implements OnCompleteListener {
    /**
     * Cast by kind: a LeaderboardManager for 12, an AccountManager otherwise; a mismatch throws
     * ClassCastException.
     */
    public final Object owner;
    public final String id;
    public final Callback2 callback;
    public final int kind;

    public AuthCompleteListener(Object owner, String id, Callback2 callback, int kind) {
        this.owner = owner;
        this.id = id;
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
            case 12: {
                String token = task.isSuccessful() ? ((AppCheckToken) task.getResult()).getToken() : null;
                ((LeaderboardManager) owner).requestAuthToken(id, token, callback);
                return;
            }
            default: {
                AccountManager manager = (AccountManager) owner;
                if (!task.isSuccessful()) {
                    manager.handleAuthError(task.getException(), callback);
                    return;
                }
                LeaderboardManager leaderboard = LeaderboardManager.getInstance();
                if (leaderboard.currentUserId != null) {
                    // Set before the DELETE so callback gets that reply; with no current user,
                    // callback is never called here.
                    leaderboard.responseCallback = callback;
                    leaderboard.sendSignedRequest(null, "users/" + leaderboard.currentUserId, "DELETE");
                }
                // Runs whether or not a DELETE was sent.
                leaderboard.clearSession();
                Dictionary profile = manager.profile;
                profile.removeValue("profile_id");
                // Rewrites the saved firebaseID copy so it also lacks profile_id.
                AppPrefs.putString("firebaseID", profile.toXml());
                ResortApplication.broadcastIntent(AccountManager.profileUpdatedAction);
            }
        }
    }
}

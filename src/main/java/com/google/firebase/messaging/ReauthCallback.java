package com.google.firebase.messaging;

import android.util.Log;

import app.callbacks.Callback2;
import app.lifts.LeaderboardManager;
import app.lifts.RequestCallback;
import app.lifts.WaitTimeReporter;

/**
 * The app's completion of a re-authentication, by kind: 8 posts the wait-time report that got a
 * 401 again with the new token, 9 replays the leaderboard command parked by a token error, 10
 * (a new leaderboard user) fetches the user's token, then hands the outcome on to the waiting callback.
 */
public final class ReauthCallback implements Callback2 {
    public final Object target;
    public final int kind;

    public ReauthCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onResult(Object result, Exception error) {
        switch (this.kind) {
            case 8: {
                if (error != null) {
                    Log.e("DwellManager", String.valueOf(error.getMessage()));
                    return;
                }
                WaitTimeReporter reporter = (WaitTimeReporter) ((RequestCallback) this.target).target;
                if (reporter.pendingReport != null) {
                    reporter.postReport(reporter.pendingReport);
                }
                return;
            }
            case 9:
                if (error != null) {
                    Log.e("RTLeaderManager", String.valueOf(error.getMessage()));
                    return;
                }
                ((LeaderboardManager) this.target).retryPendingCommand();
                return;
            default:
                // The new leaderboard user signs in (user token) before the outcome is handed on.
                if (error == null) {
                    LeaderboardManager manager = LeaderboardManager.getInstance();
                    manager.fetchUserProfile(manager.currentUserId, (Callback2) this.target);
                    return;
                }
                ((Callback2) this.target).onResult(null, error);
                return;
        }
    }
}

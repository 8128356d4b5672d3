package app.home;

import app.callbacks.Callback2;
import app.lifts.ResortApplication;

/**
 * Result of a leaderboard link opened in MainActivity (kind 0: the app's own scheme, kind 1: a web
 * link): an error is shown, a joined group is confirmed.
 */
public final class LeaderboardResultListener implements Callback2 {
    public final MainActivity activity;
    public final int kind;

    public LeaderboardResultListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onResult(Object result, Exception error) {
        if (error != null) {
            ResortApplication.showErrorAlert(error);
        } else {
            ResortApplication.showWarnAlert("Group Joined", "You are now a member of the group.");
        }
    }
}

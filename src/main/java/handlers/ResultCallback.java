package handlers;

import android.util.Log;

import app.callbacks.Callback2;
import app.lifts.ResortApplication;

/**
 * Completion of a leaderboard account call made in the background, by kind: 16 a token refresh or
 * profile push, 17 the e-mail sync after login (both only logged when they fail), 18 the account
 * deletion, whose failure is shown to the user.
 */
public final class ResultCallback implements Callback2 {
    public final int kind;

    public ResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Object result, Exception error) {
        if (error == null) {
            return;
        }
        switch (this.kind) {
            case 16:
                Log.e("RTLeaderManager", "Profile update failed: " + error.getMessage());
                return;
            case 17:
                Log.e("RTLeaderManager", "E-mail update failed: " + error.getMessage());
                return;
            default:
                ResortApplication.showErrorAlert(error);
                return;
        }
    }
}

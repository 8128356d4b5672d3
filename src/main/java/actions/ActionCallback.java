package actions;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.callbacks.Callback2;

/**
 * Results nobody waits for, by kind: 7 the Firebase installation id asked for at start-up, 8 the
 * start-up authentication, 2 a profile update sent to the leaderboard. Each is only logged.
 */
public final class ActionCallback implements OnCompleteListener, Callback2 {
    public final int kind;

    public ActionCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            Log.d("RTConfigManager", "Installation id: " + task.getResult());
        } else {
            Log.e("RTConfigManager", "Unable to get installation id", task.getException());
        }
    }

    @Override
    public final void onResult(Object result, Exception error) {
        if (error != null) {
            Log.e(kind == 8 ? "RTConfigManager" : "RTLeaderManager", String.valueOf(error.getMessage()));
        }
    }
}

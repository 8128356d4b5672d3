/*
 * Acts as both a task completion listener and a Callback2 adapter. Kind 0 handles an App Check
 * token task: it passes the token, or null if the task failed, to authenticateWithSignature along
 * with the callback. Any other kind acts only on failure, sending the task's exception to the
 * callback or, without a callback, to an error alert. As a Callback2 it forwards only the
 * exception and logs when no callback was given.
 */
package app.lifts;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.appcheck.AppCheckToken;

import app.callbacks.Callback2;

public final class TaskResultListener implements OnCompleteListener, Callback2 {
    public final int kind;
    public final Callback2 callback;

    public TaskResultListener(Callback2 callback2, int i) {
        this.kind = i;
        this.callback = callback2;
    }

    @Override
    public void onResult(Object obj, Exception exc) {
        Callback2 callback2 = this.callback;
        if (callback2 != null) {
            callback2.onResult(null, exc);
        } else if (exc != null) {
            Log.e("RTLeaderManager", "Couldn't Authenticate User");
        }
    }

    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                boolean isSuccessful = task.isSuccessful();
                Callback2 callback2 = this.callback;
                if (isSuccessful) {
                    ResortApplication.authenticateWithSignature(((AppCheckToken) task.getResult()).getToken(), callback2);
                    return;
                } else {
                    // A failed token fetch still attempts authentication, just without a token.
                    ResortApplication.authenticateWithSignature(null, callback2);
                    return;
                }
            default:
                if (!task.isSuccessful()) {
                    Callback2 callback22 = this.callback;
                    if (callback22 != null) {
                        callback22.onResult(null, task.getException());
                        return;
                    } else {
                        ResortApplication.showErrorAlert(task.getException());
                        return;
                    }
                } else {
                    return;
                }
        }
    }
}

package app.tasks;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import app.lifts.DriveSyncManager;
import app.lifts.ResortApplication;

/**
 * Outcome of a Drive task, by kind: 10 listing, 11 delete, 13 create, 14 and 15 update are only
 * logged; 12 is the first listing after sign-in, whose failure either asks the user to grant
 * Drive access (request 104) or turns cloud storage off.
 */
public final class TaskListener implements OnSuccessListener, OnFailureListener {
    public final DriveSyncManager owner;
    public final int kind;

    public TaskListener(int kind) {
        this(null, kind);
    }

    public TaskListener(DriveSyncManager owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        Log.d("RTDriveMirrorManager", "task " + kind + " done");
    }

    @Override
    public final void onFailure(Exception e) {
        Log.e("RTDriveMirrorManager", "task " + kind + " failed", e);
        if (kind == 12) {
            ResortApplication.showSpinner(null);
            if (e instanceof UserRecoverableAuthIOException && ResortApplication.currentActivity != null)
                ResortApplication.currentActivity.startActivityForResult(((UserRecoverableAuthIOException) e).getIntent(), 104);
            else
                ResortApplication.setUseCloud(0);
        }
    }
}

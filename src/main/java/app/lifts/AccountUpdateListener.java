/*
 * Handles completion of Firebase user updates started by AccountManager.applyProfileChanges. On
 * failure, every kind passes the task's exception and the caller's callback to handleAuthError. On
 * success it updates the manager's profile where needed and stores the profile id under
 * "firebaseID". The display-name kind then continues through LeaderboardManager, and the other
 * kinds mark the field and call applyProfileChanges again with the same change set.
 */
package app.lifts;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.callbacks.Callback2;
import model.Dictionary;

// kind 0 updates the display name, 1 the password, any other value the e-mail address
public final class AccountUpdateListener implements OnCompleteListener {
    public final int kind;
    public final AccountManager manager;
    /**
     * The new display name, password or e-mail address, depending on kind.
     */
    public final String value;
    /**
     * The caller's change set, passed back into applyProfileChanges.
     */
    public final Dictionary changes;
    public final Callback2 callback;

    public AccountUpdateListener(AccountManager manager, String value, Dictionary changes, Callback2 callback, int kind) {
        this.kind = kind;

        this.manager = manager;
        this.value = value;
        this.changes = changes;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        switch(this.kind) {
            case 0: {
                Dictionary profile = this.manager.profile;
                if(!task.isSuccessful()) {
                    this.manager.handleAuthError(task.getException(), this.callback);
                } else {
                    // putString takes the value first and the key second.
                    profile.putString(this.value, "display_name");
                    AppPrefs.putString("firebaseID", profile.getId());
                    // The flow continues through CallbackWrapper kind 0 once the leaderboard
                    // profile is updated.
                    LeaderboardManager.getInstance().updateProfile(profile, new CallbackWrapper(this.manager, this.changes, this.callback, 0));
                }

                return;
            }
            case 1: {
                Dictionary profile = this.manager.profile;
                if(!task.isSuccessful()) {
                    this.manager.handleAuthError(task.getException(), this.callback);
                } else {
                    // The password itself is not put in the profile. Only the id is stored again.
                    AppPrefs.putString("firebaseID", profile.getId());
                    this.changes.markChanged("password");
                    this.manager.applyProfileChanges(this.changes, this.callback);
                }

                return;
            }
            default: {
                Dictionary profile = this.manager.profile;
                if(!task.isSuccessful()) {
                    this.manager.handleAuthError(task.getException(), this.callback);
                } else {
                    // The flag is set after verifyBeforeUpdateEmail succeeds.
                    this.manager.emailVerified = true;
                    profile.putString(this.value, "email_address");
                    AppPrefs.putString("firebaseID", profile.getId());
                    this.changes.markChanged("email_address");
                    this.manager.applyProfileChanges(this.changes, this.callback);
                    // Broadcast after the next applyProfileChanges step has been started.
                    ResortApplication.broadcastIntent(AccountManager.profileUpdatedAction);
                }

                return;
            }
        }
    }
}

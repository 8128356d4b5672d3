/*
 * Carries out an account action from a dialog button. Kind 0 signs out and, only if no user
 * remains, clears the leaderboard session, drops profile_id from the profile, saves it again under
 * firebaseID and broadcasts the update; otherwise it shows an error alert. Any other kind deletes
 * the current user and passes its id and a ResultCallback to an AuthCompleteListener. With no user
 * signed in, it does nothing.
 */
package app.lifts;

import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;

import handlers.ResultCallback;
import model.Dictionary;
import app.dispatch.AuthCompleteListener;

public final class SignOutListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final AccountManager manager;

    public SignOutListener(AccountManager accountManager, int i) {
        this.kind = i;
        this.manager = accountManager;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                AccountManager accountManager = this.manager;
                FirebaseAuth firebaseAuth = accountManager.auth;
                firebaseAuth.signOut();
                // Success is judged by reading getCurrentUser again, not by a result from signOut.
                if (firebaseAuth.getCurrentUser() == null) {
                    LeaderboardManager.getInstance().clearSession();
                    Dictionary dictionary = accountManager.profile;
                    dictionary.removeValue("profile_id");
                    AppPrefs.putString("firebaseID", dictionary.toXml());
                    ResortApplication.broadcastIntent(AccountManager.profileUpdatedAction);
                    return;
                }
                ResortApplication.showErrorAlert(DataUtils.makeError("Error Siging Out", "Please try again."));
                return;
            default:
                ResultCallback resultCallback = new ResultCallback(18);
                AccountManager accountManager2 = this.manager;
                FirebaseAuth firebaseAuth2 = accountManager2.auth;
                if (firebaseAuth2.getCurrentUser() != null) {
                    // The user id is read before the delete starts and is handed to the completion
                    // listener with it.
                    String userId = accountManager2.getUserId();
                    firebaseAuth2.getCurrentUser().delete().addOnCompleteListener(new AuthCompleteListener(accountManager2, userId, resultCallback, 13));
                    return;
                }
                return;
        }
    }
}

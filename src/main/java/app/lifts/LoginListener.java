/*
 * Handles email/password sign-in in two steps within one class. As the auth task's listener,
 * onComplete either passes the failure to handleAuthError or fetches the signed-in user's
 * leaderboard profile, giving a fresh copy of itself as the Callback2. That copy's onResult
 * records email, password, display name and uid in the manager's profile, saves it as XML under
 * firebaseID, broadcasts the update and logs a login event; on error it signs out instead.
 */
package app.lifts;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.welriria.apis.AuthResultCallback;

import app.callbacks.Callback2;
import handlers.ResultCallback;
import model.Dictionary;

public final class LoginListener implements Callback2, OnCompleteListener {
    public final AccountManager manager;
    public final String email;
    public final String password;
    public final AuthResultCallback callback;

    public LoginListener(AccountManager manager, String email, String password, AuthResultCallback callback) {
        this.manager = manager;
        this.email = email;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void onResult(Object obj, Exception exc) {
        AccountManager manager = this.manager;
        FirebaseAuth firebaseAuth = manager.auth;
        Dictionary profile = manager.profile;
        String str = "profile_id";
        if (exc == null) {
            profile.setValue(this.email, "email_address");
            profile.setValue(this.password, "password");
            // Requires a signed-in user; if getCurrentUser returned null, this line would throw.
            profile.setValue(firebaseAuth.getCurrentUser().getDisplayName(), "display_name");
            profile.setValue(firebaseAuth.getCurrentUser().getUid(), str);
            AppPrefs.putString("firebaseID", profile.toXml());
            ResortApplication.broadcastIntent(AccountManager.profileUpdatedAction);
            ResortApplication.logEvent(new Bundle(), "login");
            // If the leaderboard's stored email differs from the login email (ignoring case), only
            // the email field is pushed to the leaderboard profile.
            if (!this.email.equalsIgnoreCase(LeaderboardManager.getInstance().currentUserInfo.getString("email_address"))) {
                Dictionary dictionary = new Dictionary();
                dictionary.setValue(this.email, "email_address");
                LeaderboardManager.getInstance().updateProfile(dictionary, new ResultCallback(17));
            }
        } else {
            firebaseAuth.signOut();
        }
        // Runs on both paths; after a failure the sign-out has already happened, and the caller
        // receives the exception or null.
        this.callback.onResult(null, exc);
    }

    @Override
    public void onComplete(Task task) {
        if (task.isSuccessful()) {
            LeaderboardManager.getInstance().fetchUserProfile(this.manager.auth.getCurrentUser().getUid(), new LoginListener(this.manager, this.email, this.password, this.callback));
            return;
        }
        this.manager.handleAuthError(task.getException(), this.callback);
    }
}

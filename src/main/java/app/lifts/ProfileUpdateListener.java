/*
 * Chains two completion stages of account setup. Kind 0 runs when the preceding auth task ends: on
 * success it sets the user's display name and registers a kind 1 listener on that request. Kind 1
 * fills the manager's profile dictionary, saves it under firebaseID and uploads it to the
 * leaderboard with a callback that wraps the caller's. A failed task at either stage goes to
 * handleAuthError.
 */
package app.lifts;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.welriria.apis.AuthResultCallback;

import model.Dictionary;

import java.util.concurrent.Executor;

public final class ProfileUpdateListener implements OnCompleteListener {
    public final int kind;
    public final Object owner;
    public final Object first;
    public final String text;
    public final Object second;
    public final Object listener;

    /**
     * Field roles shift between stages. For kind 0, text is the display name, first the email and
     * second the password. Kind 0 rebuilds the listener as (first, second, text), so for kind 1
     * text is the email, first the password and second the display name.
     */
    public ProfileUpdateListener(AccountManager accountManager, String str, String str2, String str3, AuthResultCallback authResultCallback, int i) {
        this.kind = i;
        this.owner = accountManager;
        this.text = str;
        this.first = str2;
        this.second = str3;
        this.listener = authResultCallback;
    }

    @Override
    public void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                AccountManager accountManager = (AccountManager) this.owner;
                String str2 = (String) this.first;
                String str3 = (String) this.second;
                AuthResultCallback authResultCallback = (AuthResultCallback) this.listener;
                if (task.isSuccessful()) {
                    // Requires a signed-in user for getCurrentUser.
                    accountManager.auth.getCurrentUser().updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(this.text).build()).addOnCompleteListener(new ProfileUpdateListener(accountManager, str2, str3, this.text, authResultCallback, 1));
                    return;
                }
                accountManager.handleAuthError(task.getException(), authResultCallback);
                return;
            default:
                AccountManager accountManager2 = (AccountManager) this.owner;
                String str4 = (String) this.first;
                String str5 = (String) this.second;
                AuthResultCallback authResultCallback2 = (AuthResultCallback) this.listener;
                Dictionary dictionary = accountManager2.profile;
                if (task.isSuccessful()) {
                    dictionary.setValue(this.text, "email_address");
                    dictionary.setValue(str4, "password");
                    dictionary.setValue(str5, "display_name");
                    dictionary.setValue(accountManager2.auth.getCurrentUser().getUid(), "profile_id");
                    String str6 = "firebaseID";
                    AppPrefs.putString(str6, dictionary.toXml());
                    LeaderboardManager instance = LeaderboardManager.getInstance();
                    // The response callback is set on the shared LeaderboardManager before
                    // uploadProfile starts, so the upload's result reaches authResultCallback2.
                    instance.responseCallback = new com.google.firebase.messaging.ReauthCallback(authResultCallback2, 10);
                    instance.uploadProfile(dictionary, false);
                    return;
                }
                accountManager2.handleAuthError(task.getException(), authResultCallback2);
                return;
        }
    }
}

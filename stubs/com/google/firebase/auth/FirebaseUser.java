/*
 * Stand-in for Firebase Authentication's FirebaseUser (see FirebaseAuth): one in-memory account.
 * Changing the password or e-mail and deleting the account need a sign-in within the last five
 * minutes, as on the real service, else FirebaseAuthRecentLoginRequiredException. No mail is sent:
 * verifyBeforeUpdateEmail changes the address at once, as if the link had been followed.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Locale;

public class FirebaseUser {
    private static final long RECENT_LOGIN_MS = 5 * 60 * 1000L;

    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    private String displayName;
    String password;
    long signInTime;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet)
            displayName = request.getDisplayName();
        return Tasks.forResult(null);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (!recentLogin())
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException());
        if (newPassword == null || newPassword.length() < 6)
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> verifyBeforeUpdateEmail(String newEmail) {
        if (!recentLogin())
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException());
        String key = newEmail.trim().toLowerCase(Locale.ROOT);
        FirebaseUser other = auth.accounts.get(key);
        if (other != null && other != this)
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        auth.accounts.values().remove(this);
        email = newEmail.trim();
        auth.accounts.put(key, this);
        return Tasks.forResult(null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        // A credential for another address fails here as ERROR_WRONG_PASSWORD, where Firebase
        // reports ERROR_USER_MISMATCH, and both errors are a plain FirebaseAuthException rather
        // than the service's subclasses.
        if (!credential.email.trim().equalsIgnoreCase(email) || !credential.password.equals(password))
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        signInTime = System.currentTimeMillis();
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        if (!recentLogin())
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException());
        auth.deleted(this);
        return Tasks.forResult(null);
    }

    private boolean recentLogin() {
        return System.currentTimeMillis() - signInTime < RECENT_LOGIN_MS;
    }
}

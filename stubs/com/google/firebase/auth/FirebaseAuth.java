/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which cannot be had
 * here: e-mail/password accounts kept in memory for the life of the process, passwords checked,
 * one signed-in user. Sign-in needs a password account created with createUserWithEmailAndPassword.
 * Results come back as completed Tasks; auth-state listeners are called on the main looper, once
 * when added and after every sign-in and sign-out.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    /** Accounts by lower-cased e-mail address. */
    final Map<String, FirebaseUser> accounts = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * currentUser starts null in each new process, unlike Firebase, which restores the signed-in
     * user it saved on the device.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> listener.onAuthStateChanged(this));
    }

    /**
     * Every error here comes back as a plain FirebaseAuthException carrying its code, whereas
     * Firebase throws subclasses such as FirebaseAuthInvalidCredentialsException,
     * FirebaseAuthInvalidUserException and FirebaseAuthUserCollisionException, so a catch for one
     * of those will not see these.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (!key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        if (password == null || password.length() < 6)
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]"));
        if (accounts.containsKey(key))
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28), email.trim(), password);
        accounts.put(key, user);
        signIn(user);
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null)
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        if (!user.password.equals(password))
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        signIn(user);
        return Tasks.forResult(new AuthResult(user));
    }

    /** No mail leaves here; the address must belong to an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (!accounts.containsKey(email.trim().toLowerCase(Locale.ROOT)))
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted."));
        return Tasks.forResult(null);
    }

    public void signOut() {
        if (currentUser != null) {
            currentUser = null;
            notifyListeners();
        }
    }

    void signIn(FirebaseUser user) {
        user.signInTime = System.currentTimeMillis();
        currentUser = user;
        notifyListeners();
    }

    void deleted(FirebaseUser user) {
        accounts.values().remove(user);
        if (currentUser == user) {
            currentUser = null;
            notifyListeners();
        }
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners))
            mainHandler.post(() -> listener.onAuthStateChanged(this));
    }
}

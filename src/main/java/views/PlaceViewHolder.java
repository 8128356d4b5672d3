package views;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.firebase.auth.EmailAuthProvider;

import app.callbacks.Callback2;
import app.lifts.AccountManager;

/**
 * "Authenticate" button of the re-authentication alert: signs the current Firebase user in again
 * with the typed e-mail and password, after which the user repeats the action. A failure is
 * reported like any other account error.
 */
public final class PlaceViewHolder implements DialogInterface.OnClickListener {
    public final AccountManager manager;
    public final TextView emailField;
    public final TextView passwordField;
    public final Callback2 callback;

    public PlaceViewHolder(AccountManager manager, TextView emailField, TextView passwordField, Callback2 callback) {
        this.manager = manager;
        this.emailField = emailField;
        this.passwordField = passwordField;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        manager.auth.getCurrentUser()
                .reauthenticate(EmailAuthProvider.getCredential(emailField.getText().toString(), passwordField.getText().toString()))
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful())
                        manager.handleAuthError(task.getException(), callback);
                });
    }
}

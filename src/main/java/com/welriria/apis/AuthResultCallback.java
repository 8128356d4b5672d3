/*
 * Routes the result of an asynchronous account call back to an AccountDialogFragment, with the
 * step given at construction deciding how that result is handled. Steps 0 and 2 read the result as
 * a boolean: false lets the flow continue, and true reports a "Display Name In Use" error. Step 0
 * then applies the dialog's profile changes, and step 2 creates a user from the dialog's pending
 * email and password. Each continuation chains a fresh callback (step 5 or step 4) that hands its
 * outcome to handleAuthResult. Every step expects owner.owner to hold an AccountDialogFragment.
 */
package com.welriria.apis;

import app.lifts.AccountManager;
import app.lifts.DataUtils;
import app.lifts.ProfileUpdateListener;
import app.callbacks.Callback2;

public final class AuthResultCallback implements Callback2 {
    /**
     * Selects the branch in onResult; it is fixed for the life of the callback.
     */
    public final int step;
    public final DialogShowListener owner;

    public AuthResultCallback(DialogShowListener owner, int step) {
        this.step = step;
        this.owner = owner;
    }

    @Override
    public final void onResult(Object obj, Exception exc) {
        switch (step) {
            case 0: {
                AccountDialogFragment dialog = (AccountDialogFragment) owner.owner;
                if (exc == null) {
                    // When exc is null, obj must be a non-null Boolean, because the cast unboxes
                    // it.
                    if ((boolean) obj == false) {
                        // Step 5 lands in the default branch, which only reports the outcome.
                        AccountManager.getInstance().applyProfileChanges(dialog.userProfile, new AuthResultCallback(owner, 5));
                    } else {
                        AccountDialogFragment.handleAuthResult(dialog, DataUtils.createError("Display Name In Use", "Please choose another name"));
                    }
                } else {
                    AccountDialogFragment.handleAuthResult(dialog, exc);
                }
                return;
            }
            case 1:
                AccountDialogFragment.handleAuthResult((AccountDialogFragment) owner.owner, exc);
                return;
            case 2: {
                AccountDialogFragment dialog = (AccountDialogFragment) owner.owner;
                if (exc == null) {
                    if ((boolean) obj == false) {
                        AccountManager manager = AccountManager.getInstance();
                        String email = dialog.pendingEmail;
                        String password = dialog.pendingPassword;
                        String name = dialog.pendingDisplayName;
                        // Step 4 receives the outcome of user creation and the profile update that
                        // ProfileUpdateListener runs afterwards.
                        AuthResultCallback callback = new AuthResultCallback(owner, 4);
                        // The pending display name travels to ProfileUpdateListener together with
                        // the credentials, so it can be applied once the account exists.
                        manager.auth.createUserWithEmailAndPassword(email, password)
                              .addOnCompleteListener(new ProfileUpdateListener(manager, name, email, password, callback, 0));
                    } else {
                        AccountDialogFragment.handleAuthResult(dialog, DataUtils.createError("Display Name In Use", "Please choose another name"));
                    }
                } else {
                    AccountDialogFragment.handleAuthResult(dialog, exc);
                }
                return;
            }
            case 3:

                AccountDialogFragment.handleAuthResult((AccountDialogFragment) owner.owner, exc);
                return;
            case 4:
                AccountDialogFragment.handleAuthResult((AccountDialogFragment) owner.owner, exc);
                return;
            // Covers step 5 and any step not listed above; a null exception is passed through
            // unchanged.
            default:
                AccountDialogFragment.handleAuthResult((AccountDialogFragment) owner.owner, exc);
        }
    }
}

package com.welriria.apis;

import android.graphics.Bitmap;
import android.view.View;

import java.io.ByteArrayOutputStream;

import app.lifts.AccountManager;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.LoginListener;
import model.Dictionary;
import model.ImageData;

/**
 * The account dialog's Done button. Both dialog buttons are disabled while the request runs;
 * AccountDialogFragment.handleAuthResult enables them again on failure. displayMode 0 signs up
 * (after the display name check), 1 signs in and 2 saves the changed account settings.
 */
public final class AccountButtonClickListener implements View.OnClickListener {
    public final DialogShowListener owner;

    public AccountButtonClickListener(DialogShowListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        AccountDialogFragment dialog = (AccountDialogFragment) owner.owner;
        AccountManager manager = AccountManager.getInstance();
        String name = dialog.nameField.getText().toString().trim();
        String email = dialog.emailField.getText().toString().trim();
        String password = dialog.passwordField.getText().toString();
        DataUtils.setEnabled(dialog.primaryButton, false);
        DataUtils.setEnabled(dialog.secondaryButton, false);
        switch (dialog.displayMode) {
            case 1:
                manager.auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(new LoginListener(manager, email, password, new AuthResultCallback(owner, 1)));
                return;
            case 0:
                if (!password.equals(dialog.confirmPasswordField.getText().toString())) {
                    AccountDialogFragment.handleAuthResult(dialog, DataUtils.createError("Passwords Do Not Match", "Please enter the same password twice"));
                    return;
                }
                dialog.pendingEmail = email;
                dialog.pendingPassword = password;
                dialog.pendingDisplayName = name;
                // Step 2 creates the account once the name is known to be free.
                LeaderboardManager.getInstance().checkDisplayName(name, new AuthResultCallback(owner, 2));
                return;
            default: {
                if (!password.equals(dialog.confirmPasswordField.getText().toString())) {
                    AccountDialogFragment.handleAuthResult(dialog, DataUtils.createError("Passwords Do Not Match", "Please enter the same password twice"));
                    return;
                }
                // Only the fields that differ from the stored profile are sent.
                Dictionary profile = manager.profile;
                Dictionary changes = new Dictionary();
                boolean nameChanged = !name.equals(profile.getString("display_name"));
                if (nameChanged) {
                    changes.setValue(name, "display_name");
                }
                if (!password.equals(profile.getString("password"))) {
                    changes.setValue(password, "password");
                }
                if (!email.equals(profile.getString("email_address"))) {
                    changes.setValue(email, "email_address");
                }
                if (dialog.imageChanged) {
                    // A removed avatar is sent as an image without bytes.
                    ImageData image = new ImageData();
                    if (dialog.avatarBitmap != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        dialog.avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                        image.bytes = bytes.toByteArray();
                    }
                    changes.put("profile_image", image);
                }
                dialog.userProfile = changes;
                // A new name is checked first; step 0 then applies the changes.
                if (nameChanged) {
                    LeaderboardManager.getInstance().checkDisplayName(name, new AuthResultCallback(owner, 0));
                } else {
                    manager.applyProfileChanges(changes, new AuthResultCallback(owner, 3));
                }
                return;
            }
        }
    }
}

/*
 * Handles taps in the account dialog, with the action given at construction choosing the
 * behaviour. Action 0 manages the avatar image, action 1 sends a password reset email, and every
 * other action opens the privacy page. All three work through the owning AccountDialogFragment and
 * its host activity.
 */
package com.welriria.apis;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.lifts.AccountManager;
import app.lifts.ResortApplication;
import tasks.TaskCompleteListener;

public final class ProfileClickListener implements View.OnClickListener {
    public final int action;
    public final AccountDialogFragment owner;

    public ProfileClickListener(AccountDialogFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                // With no avatar the image picker opens directly. The fragment gets the picked
                // image back under request code 1.
                if (owner.avatarBitmap == null) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction("android.intent.action.PICK");
                    owner.startActivityForResult(intent, 1);
                } else {
                    String[] items = {"Change Image", "Remove Image"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(owner.host, 2132017469);
                    // Once an avatar exists, DialogClickListener in mode 4 handles the
                    // change-or-remove choice.
                    DialogClickListener listener = new DialogClickListener(this, 4);
                    builder.setItems(items, listener);
                    owner.host.showAlert(builder.create(), "ImageAlert", true, false);
                }
                return;
            }
            case 1: {
                AccountManager manager = AccountManager.getInstance();
                String email = owner.emailField.getText().toString();
                // An empty email field only raises a warning, and no reset request is sent.
                if (email.isEmpty()) {
                    ResortApplication.showWarnAlert("Password Reset", "You must provide an email address");

                } else {
                    // The address is passed to TaskCompleteListener so it can report on the
                    // request it belongs to.
                    manager.auth.sendPasswordResetEmail(email).addOnCompleteListener(new TaskCompleteListener(email, 13, false));
                }
                return;
            }
            // Covers action 2 and any other value.
            default: {
                WebViewController controller = WebViewController.newInstanceWithString(ResortApplication.dataStore.getPrivacyHtml(), "Privacy");
                owner.host.pushFragment(controller, "privacyPopup");
                return;
            }
        }
    }
}

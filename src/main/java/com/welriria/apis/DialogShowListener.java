/*
 * Wires up an AlertDialog's buttons when it is shown, choosing the setup by kind and casting owner
 * to the fragment type that kind expects. Kind 0 takes over the positive button's click. Kinds 1
 * and 2 and the default leave OK enabled only as a text watcher allows, and kind 3 hands both
 * buttons and a form watcher to the account fragment.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.lifts.DataUtils;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    /**
     * Selects the branch in onShow; owner must be of the matching class, or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Fragment owner;

    public DialogShowListener(final Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                Button button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                // Setting the button's own listener replaces the dialog's handler, so a tap no
                // longer dismisses the dialog automatically.
                button.setOnClickListener(new DispatchClickListener(this, 1));
                break;
            }

            case 1: {
                Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                // OK starts disabled; from here on the watcher on the name field decides when it
                // may be enabled.
                DataUtils.setButtonEnabled(okButton, false);
                final ValidationTextWatcher watcher = new ValidationTextWatcher(this, okButton, 0);
                ((GroupsController) owner).groupNameInput.addTextChangedListener(watcher);
                break;
            }

            case 2: {
                Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                GroupMembersViewController controller = (GroupMembersViewController) owner;
                // Unlike kind 1 and the default, the initial state follows the current email text,
                // so a prefilled address enables OK at once.
                DataUtils.setButtonEnabled(okButton, controller.emailInput.getText().length() > 0);
                final FieldWatcher watcher = new FieldWatcher(okButton, 0);
                controller.emailInput.addTextChangedListener(watcher);
                break;
            }

            case 3: {
                AccountDialogFragment fragment = (AccountDialogFragment) owner;
                AlertDialog dialogView = (AlertDialog) dialog;
                fragment.primaryButton = dialogView.getButton(DialogInterface.BUTTON_POSITIVE);
                fragment.secondaryButton = dialogView.getButton(DialogInterface.BUTTON_NEGATIVE);

                // The buttons are stored on the fragment first so it can reach them after this
                // callback; one shared watcher then observes all four fields.
                AccountDialogFragment.updateButtonState(fragment, fragment.primaryButton);
                fragment.formWatcher = new FieldWatcher(this, 2);
                fragment.emailField.addTextChangedListener(fragment.formWatcher);
                fragment.passwordField.addTextChangedListener(fragment.formWatcher);
                fragment.confirmPasswordField.addTextChangedListener(fragment.formWatcher);
                fragment.nameField.addTextChangedListener(fragment.formWatcher);

                fragment.primaryButton.setOnClickListener(new AccountButtonClickListener(this));
                break;
            }

            // Any other kind lands here and expects a CreateTicketDialog owner.
            default: {
                Button okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                DataUtils.setButtonEnabled(okButton, false);
                final ValidationTextWatcher watcher = new ValidationTextWatcher(this, okButton, 1);
                ((CreateTicketDialog) owner).nameInput.addTextChangedListener(watcher);
            }
        }
    }

}

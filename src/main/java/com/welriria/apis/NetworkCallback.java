package com.welriria.apis;

import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import app.lifts.ResortApplication;

/**
 * Editor action (Send on the keyboard) of the access dialog's input field: checks the input like
 * the Send button does and tells the user when it is refused.
 */
public final class NetworkCallback implements TextView.OnEditorActionListener {
    public final AccessDialogFragment dialog;

    public NetworkCallback(AccessDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (!AccessDialogFragment.checkAccess(dialog)) {
            String msg;
            // Any accessMode other than "email" is reported as an invalid access code.
            if (dialog.addressDictionary.getString("accessMode").equals("email"))
                msg = "The email address is invalid";
            else
                msg = "The access code is invalid";
            ResortApplication.showToast(Gravity.CENTER, msg);
        }
        return true;
    }
}

/*
 * Handles a choice from the account options list. Index 0 opens the profile dialog. Index 1 builds
 * a sign-out confirmation and index 2 a delete-account confirmation, each with a Cancel button and
 * a positive button wired to SignOutListener kind 0 or kind 1. Titles come from
 * AccountManager.accountOptions at the same index, and the message text depends on
 * useAltAccountText.
 */
package app.lifts;

import android.content.DialogInterface;

import app.home.DialogCancelListener;
import app.home.MainActivity;
import com.welriria.apis.AccountDialogFragment;

import androidx.appcompat.app.AlertDialog;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final AccountManager manager;
    public final MainActivity host;

    public ProfileDialogClickListener(AccountManager accountManager, MainActivity mainActivity) {
        this.manager = accountManager;
        this.host = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        String[] options = AccountManager.accountOptions;
        MainActivity mainActivity = this.host;
        if (i == 0) {
            mainActivity.showDialog(AccountDialogFragment.newInstance(true), "profileDialog");
            return;
        }
        // Any index other than 0, 1 or 2 still reaches showAlert below, with a builder that has no
        // title, message or buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, 2132017469);
        if (i == 1) {
            AlertDialog.Builder title = builder.setTitle(options[1]);
            title.setMessage(mainActivity.getString(ResortApplication.useAltAccountText ? 2131952007 : 2131952006));
            title.setIcon(2131231355);
            title.setPositiveButton("Sign Out", new SignOutListener(this.manager, 0));
            title.setNegativeButton("Cancel", new DialogCancelListener(3));
        } else if (i == 2) {
            AlertDialog.Builder title2 = builder.setTitle(options[2]);
            title2.setMessage(mainActivity.getString(ResortApplication.useAltAccountText ? 2131952005 : 2131952004));
            title2.setIcon(2131231355);
            title2.setPositiveButton("Delete Account", new SignOutListener(this.manager, 1));
            title2.setNegativeButton("Cancel", new DialogCancelListener(3));
        }
        // Index 0 returned early, so only the confirmation paths reach this call.
        mainActivity.showAlert(builder.create(), "ProfileActionAlert", false, false);
    }
}

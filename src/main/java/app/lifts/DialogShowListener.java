/*
 * When an alert dialog is shown, disables its positive button and gives it to a single
 * RequiredFieldsWatcher. That watcher is registered on both the name field and the email field, so
 * it receives text changes from either one.
 */
package app.lifts;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final TextView nameField;
    public final TextView emailField;

    public DialogShowListener(AccountManager accountManager, TextView textView, TextView textView2) {
        this.nameField = textView;
        this.emailField = textView2;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The positive button exists only once the dialog is showing, which is why this runs in
        // onShow. The cast requires an androidx AlertDialog.
        Button button = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
        DataUtils.setButtonEnabled(button, false);
        TextView textView = this.nameField;
        TextView textView2 = this.emailField;
        RequiredFieldsWatcher requiredFieldsWatcher = new RequiredFieldsWatcher(button, textView, textView2);
        textView.addTextChangedListener(requiredFieldsWatcher);
        textView2.addTextChangedListener(requiredFieldsWatcher);
    }
}

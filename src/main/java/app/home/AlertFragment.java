package app.home;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows an alert built beforehand (MainActivity.showAlert) as a dialog fragment, so it is kept
 * across the activity's fragment transactions and can be found again by its tag.
 */
public final class AlertFragment extends DialogFragment {
    public final int kind;
    public AlertDialog alert;

    public AlertFragment(int kind) {
        this.kind = kind;
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        return alert;
    }

    /**
     * An alert that goes away, whichever way, is no longer the activity's active alert.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).activeAlert == alert) {
            ((MainActivity) getActivity()).activeAlert = null;
        }
    }
}

package app.lifts;

import android.content.DialogInterface;

/**
 * Button of ResortApplication.showConfirmAlert: broadcasts the action given for it, if any (kind
 * 0 the confirm button, kind 1 the dismiss button).
 */
public final class AlertActionListener implements DialogInterface.OnClickListener {
    public final String action;
    public final int kind;

    public AlertActionListener(String action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (action != null) {
            ResortApplication.broadcastIntent(action);
        }
    }
}

/*
 * Handles a dialog button press by closing the fragment tagged TrackingAlert on the current
 * activity. If the target string is not null, it is then broadcast as an intent action. Both kind
 * values run the same code.
 */
package app.lifts;

import android.content.DialogInterface;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener2(Object obj, int i2) {
        this.kind = i2;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i2) {
        switch (this.kind) {
            case 0:
                ResortApplication.currentActivity.dismissFragment("TrackingAlert");
                // The target must be a String or null; any other object makes this cast throw
                // ClassCastException.
                String str = (String) this.target;
                if (str != null) {
                    ResortApplication.broadcastIntent(str);
                    return;
                }
                return;
            default:
                ResortApplication.currentActivity.dismissFragment("TrackingAlert");
                String str2 = (String) this.target;
                if (str2 != null) {
                    ResortApplication.broadcastIntent(str2);
                    return;
                }
                return;
        }
    }
}

/*
 * Dismisses a SheetDialog on click; in mode 0 it first sets the dialog's confirmed flag, so code
 * that reads the flag later can tell a confirming click from any other dismissal.
 */
package com.welriria.apis;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final SheetDialog dialog;

    public DismissClickListener(SheetDialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.dialog.confirmed = true;
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}

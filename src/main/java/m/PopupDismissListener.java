package m;

import android.widget.PopupWindow;

import app.home.MainActivity;

/**
 * Dismiss listener of MainActivity.showPopup (kind 1): takes away the dimming foreground the popup
 * put on the main frame.
 */
public final class PopupDismissListener implements PopupWindow.OnDismissListener {
    public final Object a;
    public final int b;

    public PopupDismissListener(Object target, int kind) {
        this.a = target;
        this.b = kind;
    }

    @Override
    public final void onDismiss() {
        ((MainActivity) this.a).findViewById(2131362620).setForeground(null);
    }
}

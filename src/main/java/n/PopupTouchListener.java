/*
 * Closes MainActivity's location popup on a press inside it or a touch outside it, consuming that
 * event. Other touches, or any touch when no popup is held, return false and pass on.
 */
package n;

import android.view.MotionEvent;
import android.view.View;

import app.home.MainActivity;

/**
 * Touch interceptor of MainActivity's location popup (kind 1): touching the popup closes it.
 */
public final class PopupTouchListener implements View.OnTouchListener {
    public final Object a;
    public final int b;

    public PopupTouchListener(Object target, int kind) {
        this.a = target;
        this.b = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivity activity = (MainActivity) this.a;
        if ((event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_OUTSIDE) && activity.locationPopup != null) {
            activity.locationPopup.dismiss();
            // Clearing the field makes later touches fall through.
            activity.locationPopup = null;
            return true;
        }
        return false;
    }
}

package app.ui;

/**
 * A page that shows or hides its own bars together with the activity's action bar (see
 * MainActivity.toggleBars and hideBarsDelayed).
 */
public interface BarController {
    void showBars(boolean show);
}

package app.home;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of an icon_row (page and menu list row), kept in the row's tag so a recycled row skips
 * findViewById.
 */
public final class IconRowHolder {
    public TextView title;
    public TextView explain;
    public ImageView icon;
}

package app.lifts;

import android.graphics.PointF;
import android.graphics.RectF;

import model.ImageData;

/**
 * Start and end points plus bounds, held as mutable fields.
 */
public final class ScreenLayout extends ImageData {
    public PointF start;
    public RectF bounds;
    public PointF end;
}

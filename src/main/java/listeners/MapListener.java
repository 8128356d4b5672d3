package listeners;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Overlay of a MapView: told when the map moves, asked to draw over it, and given single taps with
 * the tapped point in map pixels.
 */
public interface MapListener
{
  void mapMoved();

  void onDelegateDraw(Canvas canvas);

  void touched(MotionEvent event, PointF imagePoint);
}

package gestures;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.welriria.core.MapView;

/**
 * Double-tap listener of a MapView. A confirmed single tap is passed to the map's overlay with the
 * tapped point in map (image) pixels; double taps are left to the view's own zoom.
 */
public final class GestureListener implements GestureDetector.OnDoubleTapListener
{
  public final MapView mapView;

  public GestureListener(MapView mapView)
  {
    this.mapView = mapView;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent event)
  {
    Matrix inverse = new Matrix();
    mapView.getImageMatrix().invert(inverse);
    float[] point = {event.getX(), event.getY()};
    inverse.mapPoints(point);
    mapView.overlay.touched(event, new PointF(point[0], point[1]));
    return true;
  }

  @Override
  public boolean onDoubleTap(MotionEvent event)
  {
    return false;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent event)
  {
    return false;
  }
}

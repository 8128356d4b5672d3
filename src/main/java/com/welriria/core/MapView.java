/*
 * Zoomable map image that draws its overlay on top of the image and converts image points to view
 * points through the image matrix. keepInView and zoomToFraction drive the inherited setZoom,
 * passing scroll positions as fractions of the image size.
 */
package com.welriria.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.welriria.apis.MapFragment2;

import app.touch.Dispatcher2;

import app.lifts.ResortApplication;

import gestures.GestureListener;

public class MapView extends TouchImageView
{
  public final float[] matrixValues = new float[9];
  /**
   * Must be set before the first draw, since onDraw calls it unconditionally.
   */
  public MapFragment2 overlay;

  public MapView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOnTouchImageViewListener(new Dispatcher2(this, 18));
    setOnDoubleTapListener(new GestureListener(this));
  }

  @Override
  public final void onDraw(Canvas c)
  {
    super.onDraw(c);
    overlay.onDelegateDraw(c);
  }

  public final PointF toViewPoint(float imageZoomX, float imageZoomY)
  {
    getImageMatrix().getValues(matrixValues);
    // Applies only the matrix scale and translation: with scale 2 and translation -100, image x
    // 300 maps to view x 500.
    float x = imageZoomX * matrixValues[0] + matrixValues[2];
    float y = imageZoomY * matrixValues[4] + matrixValues[5];
    return new PointF(x, y);
  }

  // Scrolls so that the given image rectangle is visible, with a margin

  public final void keepInView(RectF r)
  {
    final float dWidth = getDrawable().getIntrinsicWidth();
    final float dHeight = getDrawable().getIntrinsicHeight();
    final RectF zoom = getZoomedRect();
    // The zoomed rect comes as fractions of the image; multiplying by the drawable size gives
    // image pixels to compare with r.
    zoom.left *= dWidth;
    zoom.right *= dWidth;
    zoom.top *= dHeight;
    zoom.bottom *= dHeight;
    if (!zoom.contains(r))
    {
      final PointF scroll = getScrollPosition();
      // Raises the zoom to the minimum before panning.
      if (getCurrentZoom() < getMinZoom())
        setZoom(getMinZoom(), scroll.x, scroll.y, scaleType);
      float panLeftPixels = 0;
      if (zoom.left > r.left)
        panLeftPixels = zoom.left - r.left;
      else if (zoom.right < r.right)
        panLeftPixels = zoom.right - r.right;
      float panUpPixels = 0;
      if (zoom.top > r.top)
        panUpPixels = zoom.top - r.top;
      else if (zoom.bottom < r.bottom)
        panUpPixels = zoom.bottom - r.bottom;
      final float xMargin = 20;
      final float yMargin = xMargin;
      if (panLeftPixels != 0)
      {
        panLeftPixels += panLeftPixels > 0 ? xMargin : -xMargin;
        // Example: drawable 1000 wide, visible left edge 300, r.left 250: the pan of 50 plus
        // margin 20 is 70, so scroll.x drops by 0.07.
        scroll.x -= panLeftPixels / dWidth;
      }
      if (panUpPixels != 0)
      {
        panUpPixels += panUpPixels > 0 ? yMargin : -yMargin;
        scroll.y -= panUpPixels / dHeight;
      }
      // currentZoom is the inherited field, read after the possible raise above.
      setZoom(currentZoom, scroll.x, scroll.y, scaleType);
    }
  }

  public final void zoomToFraction(float pX, float pY)
  {
    float x = pX / getDrawable().getIntrinsicWidth();
    float y = pY / getDrawable().getIntrinsicHeight();
    // Sets a zoom level equal to the display density, centered on the given image point converted
    // to fractions.
    setZoom(1 * ResortApplication.density, x, y, scaleType);
  }
}

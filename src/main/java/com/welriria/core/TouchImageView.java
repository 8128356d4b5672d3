package com.welriria.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that pans and pinch-zooms its drawable. Zoom is the plain matrix scale: at zoom 1 one
 * image pixel covers one view pixel. Scroll positions and zoomed rects are fractions of the
 * drawable's intrinsic size.
 */
public class TouchImageView extends ImageView
{
  public interface OnTouchImageViewListener
  {
    void onMove();
  }

  protected float currentZoom = 1;
  protected ScaleType scaleType = ScaleType.CENTER;
  private float minZoom = 1;
  private float maxZoom = 3;
  private final Matrix matrix = new Matrix();
  private final float[] values = new float[9];
  private final ScaleGestureDetector scaleDetector;
  private final GestureDetector gestureDetector;
  private GestureDetector.OnDoubleTapListener doubleTapListener;
  private OnTouchImageViewListener touchImageViewListener;

  public TouchImageView(Context context)
  {
    this(context, null);
  }

  public TouchImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    super.setScaleType(ScaleType.MATRIX);
    scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    gestureDetector = new GestureDetector(context, new PanListener());
    setClickable(true);
  }

  public void setOnTouchImageViewListener(OnTouchImageViewListener l)
  {
    touchImageViewListener = l;
  }

  public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener l)
  {
    doubleTapListener = l;
  }

  public float getCurrentZoom()
  {
    return currentZoom;
  }

  public float getMinZoom()
  {
    return minZoom;
  }

  public void setMinZoom(float min)
  {
    minZoom = min;
  }

  public float getMaxZoom()
  {
    return maxZoom;
  }

  public void setMaxZoom(float max)
  {
    maxZoom = max;
  }

  /** The scale type given with the last setZoom (the view itself always draws through its matrix). */
  @Override
  public ScaleType getScaleType()
  {
    return scaleType;
  }

  /** Zooms about the current centre of the view. */
  public void setZoom(float scale)
  {
    PointF center = getScrollPosition();
    setZoom(scale, center.x, center.y, scaleType);
  }

  /**
   * Sets the zoom and scrolls so that the image point at the given fractions lies at the view's
   * centre (as far as the image edges allow).
   */
  public void setZoom(float scale, float focusX, float focusY, ScaleType type)
  {
    scaleType = type;
    Drawable d = getDrawable();
    currentZoom = clampZoom(scale);
    if (d == null)
      return;
    float imageX = focusX * d.getIntrinsicWidth() * currentZoom;
    float imageY = focusY * d.getIntrinsicHeight() * currentZoom;
    matrix.setScale(currentZoom, currentZoom);
    matrix.postTranslate(getWidth() / 2f - imageX, getHeight() / 2f - imageY);
    applyMatrix();
  }

  /** The image point at the centre of the view, as fractions of the drawable size. */
  public PointF getScrollPosition()
  {
    Drawable d = getDrawable();
    if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
      return new PointF(0.5f, 0.5f);
    matrix.getValues(values);
    float x = (getWidth() / 2f - values[Matrix.MTRANS_X]) / currentZoom;
    float y = (getHeight() / 2f - values[Matrix.MTRANS_Y]) / currentZoom;
    return new PointF(x / d.getIntrinsicWidth(), y / d.getIntrinsicHeight());
  }

  /** The visible part of the image, as fractions of the drawable size. */
  public RectF getZoomedRect()
  {
    Drawable d = getDrawable();
    if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
      return new RectF(0, 0, 1, 1);
    matrix.getValues(values);
    float w = d.getIntrinsicWidth() * currentZoom;
    float h = d.getIntrinsicHeight() * currentZoom;
    float left = -values[Matrix.MTRANS_X] / w;
    float top = -values[Matrix.MTRANS_Y] / h;
    float right = (getWidth() - values[Matrix.MTRANS_X]) / w;
    float bottom = (getHeight() - values[Matrix.MTRANS_Y]) / h;
    return new RectF(Math.max(0, left), Math.max(0, top), Math.min(1, right), Math.min(1, bottom));
  }

  @Override
  public void setImageDrawable(Drawable drawable)
  {
    super.setImageDrawable(drawable);
    if (matrix != null)
      setZoom(currentZoom, 0.5f, 0.5f, scaleType);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
    applyMatrix();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    if (getDrawable() == null)
      return super.onTouchEvent(event);
    scaleDetector.onTouchEvent(event);
    gestureDetector.onTouchEvent(event);
    return true;
  }

  private float clampZoom(float scale)
  {
    return Math.max(minZoom, Math.min(maxZoom, scale));
  }

  /**
   * Keeps the image edges on the view edges; an image narrower or lower than the view is centred
   * in that direction.
   */
  private void applyMatrix()
  {
    Drawable d = getDrawable();
    if (d != null)
    {
      matrix.getValues(values);
      float w = d.getIntrinsicWidth() * currentZoom;
      float h = d.getIntrinsicHeight() * currentZoom;
      values[Matrix.MTRANS_X] = clampTranslation(values[Matrix.MTRANS_X], getWidth(), w);
      values[Matrix.MTRANS_Y] = clampTranslation(values[Matrix.MTRANS_Y], getHeight(), h);
      matrix.setValues(values);
    }
    setImageMatrix(matrix);
    invalidate();
  }

  private static float clampTranslation(float trans, float viewSize, float contentSize)
  {
    if (contentSize <= viewSize)
      return (viewSize - contentSize) / 2f;
    return Math.min(0, Math.max(viewSize - contentSize, trans));
  }

  private void moved()
  {
    applyMatrix();
    if (touchImageViewListener != null)
      touchImageViewListener.onMove();
  }

  private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      float zoom = clampZoom(currentZoom * detector.getScaleFactor());
      float factor = zoom / currentZoom;
      currentZoom = zoom;
      matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
      moved();
      return true;
    }
  }

  private final class PanListener extends GestureDetector.SimpleOnGestureListener
  {
    @Override
    public boolean onDown(MotionEvent e)
    {
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      if (scaleDetector.isInProgress())
        return false;
      matrix.postTranslate(-distanceX, -distanceY);
      moved();
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
      if (doubleTapListener != null)
        return doubleTapListener.onSingleTapConfirmed(e);
      return performClick();
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
      performLongClick();
    }

    /** Without a listener that takes the double tap, it toggles between minimum and maximum zoom. */
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
      if (doubleTapListener != null && doubleTapListener.onDoubleTap(e))
        return true;
      matrix.getValues(values);
      Drawable d = getDrawable();
      float x = (e.getX() - values[Matrix.MTRANS_X]) / currentZoom / d.getIntrinsicWidth();
      float y = (e.getY() - values[Matrix.MTRANS_Y]) / currentZoom / d.getIntrinsicHeight();
      setZoom(currentZoom < maxZoom ? maxZoom : minZoom, x, y, scaleType);
      if (touchImageViewListener != null)
        touchImageViewListener.onMove();
      return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
      return doubleTapListener != null && doubleTapListener.onDoubleTapEvent(e);
    }
  }
}

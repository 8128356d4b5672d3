package overlay;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.lifts.ResortApplication;

/**
 * Draws a short text, one or more lines split at '\n', centred in its bounds. The text size is
 * in density-independent units.
 */
public final class LabelDrawable extends Drawable
{
  private final String[] lines;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public LabelDrawable(String text, float size, int color, Rect bounds)
  {
    lines = text.split("\n");
    paint.setTextSize(size * ResortApplication.density);
    paint.setColor(color);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setFakeBoldText(true);
    setBounds(bounds);
  }

  @Override
  public void draw(Canvas canvas)
  {
    Rect bounds = getBounds();
    Paint.FontMetrics metrics = paint.getFontMetrics();
    float lineHeight = metrics.descent - metrics.ascent;
    // The first baseline is placed so that the block of lines is centred vertically.
    float y = bounds.exactCenterY() - lineHeight * lines.length / 2 - metrics.ascent;
    for (String line : lines)
    {
      canvas.drawText(line, bounds.exactCenterX(), y, paint);
      y += lineHeight;
    }
  }

  @Override
  public void setAlpha(int alpha)
  {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter)
  {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }
}

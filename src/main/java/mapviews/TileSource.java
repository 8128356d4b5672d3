/*
 * draw turns the canvas clip into a range of tile rows and columns, asks the TileCache for each
 * tile by name, and scales each bitmap into its tileSize square. It draws with a filtering paint
 * whose alpha and colour filter come from the Drawable setters, and it reuses the clip and
 * tileBounds rects on every draw.
 */
package mapviews;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A map image of width x height map pixels, assembled from square tiles of tileSize map pixels.
 * The tile in row r and column c is the drawable named "<baseName>_<r>_<c>". Only the tiles that
 * meet the canvas clip are drawn.
 */
public final class TileSource extends Drawable
{
  public Rect tileBounds;
  public String baseName;
  public TileCache cache;
  public Resources resources;
  public float tileSize;
  public double columns;
  public float width;
  public float height;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  private final Rect clip = new Rect();

  @Override
  public void draw(Canvas canvas)
  {
    // getClipBounds returns false for an empty clip, and the whole image is then taken as the area
    // to draw.
    if (!canvas.getClipBounds(clip))
      clip.set(0, 0, (int) width, (int) height);
    int rows = (int) Math.ceil(height / tileSize);
    int firstColumn = Math.max(0, (int) (clip.left / tileSize));
    // Clip edges divided by tileSize give the tile range, which is then capped to the grid. With
    // tileSize 256 and a clip from x 300 to 900, columns 1 to 3 are drawn.
    int lastColumn = Math.min((int) columns - 1, (int) (clip.right / tileSize));
    int firstRow = Math.max(0, (int) (clip.top / tileSize));
    int lastRow = Math.min(rows - 1, (int) (clip.bottom / tileSize));
    for (int row = firstRow; row <= lastRow; row++)
    {
      for (int column = firstColumn; column <= lastColumn; column++)
      {
        Bitmap tile = cache.get(baseName + "_" + row + "_" + column);
        // A name with no drawable comes back null from the cache and leaves a gap.
        if (tile == null)
          continue;
        tileBounds.set((int) (column * tileSize), (int) (row * tileSize), (int) ((column + 1) * tileSize), (int) ((row + 1) * tileSize));
        canvas.drawBitmap(tile, null, tileBounds, paint);
      }
    }
  }

  @Override
  public int getIntrinsicWidth()
  {
    return (int) width;
  }

  @Override
  public int getIntrinsicHeight()
  {
    return (int) height;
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
    return PixelFormat.OPAQUE;
  }
}

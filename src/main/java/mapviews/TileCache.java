package mapviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import app.lifts.ResortApplication;

/**
 * Decoded map tiles by drawable name, up to the given size in kilobytes. A tile is decoded from
 * the app's drawables the first time it is asked for; a name with no drawable gives null.
 */
public final class TileCache extends LruCache<String, Bitmap>
{
  public final TileSource source;
  public final Context context;

  public TileCache(TileSource source, int kilobytes, Context context)
  {
    super(kilobytes);
    this.source = source;
    this.context = context;
  }

  @Override
  protected Bitmap create(String name)
  {
    int id = context.getResources().getIdentifier(name, "drawable", ResortApplication.resourcePackage);
    if (id == 0)
      return null;
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Tiles are drawn in map pixels, so they are decoded without density scaling.
    options.inScaled = false;
    return BitmapFactory.decodeResource(context.getResources(), id, options);
  }

  @Override
  protected int sizeOf(String name, Bitmap bitmap)
  {
    return bitmap.getByteCount() / 1024;
  }
}

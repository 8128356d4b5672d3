package mapping;

import android.graphics.Canvas;

/** Draws over a map view. */
public interface DrawDelegate
{
  void onDelegateDraw(Canvas canvas);
}

/*
 * Single horizontal row of square icons: onMeasure chooses the cell width, and onLayout places
 * each child one cell further right from origin.
 */
package com.welriria.core;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.lifts.ResortApplication;

public class IconViewH extends ViewGroup
{
  /**
   * Kept between passes, so a measure with a constrained width reuses the last value.
   */
  public int cellWidth = 0;
  public final Point origin = new Point();

  public IconViewH(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  // Lays out the icons in a single row

  @Override
  public final void onLayout(boolean changed, int l, int t, int w, int h)
  {
    final int cellCount = getChildCount();
    // Cells are square, so the width serves for both sides.
    final float cellW = cellWidth;
    final float cellH = cellWidth;
    origin.x += 0 * cellW / 2;
    for (int i = 0; i < cellCount; i++)
    {
      if (i < cellCount)
      {
        final View child = (ImageButton) getChildAt(i);
        l = (int) (origin.x + i * cellW);
        t = origin.y;
        w = (int)(origin.x + i * cellW + cellW);
        h = (int)(origin.y + cellH);

        child.layout(l, t, w, h);
      }
    }
  }

  // Cell width comes from the first icon on large screens, else a third of the parent's width

  @Override
  public final void onMeasure(final int wm, final int hm)
  {
    int w;
    int h = 0;
    final int count = getChildCount();
    if (MeasureSpec.getMode(wm) == MeasureSpec.UNSPECIFIED)
    {
      if (ResortApplication.isTablet == true)
      {
        // On tablets at least one child must exist, and it must be an ImageButton with a drawable.
        Drawable d = ((ImageButton)getChildAt(0)).getDrawable();
        Rect bounds  = d.getBounds();
        cellWidth = (bounds.right - bounds.left);
        if(cellWidth == 0)
          cellWidth = 225;
        // Adds a fifth: 200 pixels become 240, and the fallback 225 becomes 270.
        cellWidth += cellWidth/5;
      }
      else
      {
        cellWidth = (((View) getParent()).getRight() - ((View)getParent()).getLeft()) / 3;
      }
    }
    // The row is as wide as all its cells together and one cell tall.
    w = cellWidth * count;
    h = cellWidth;
    setMeasuredDimension(w, h);
  }
}

/*
 * Square icon grid whose column count depends on icon count, device type and orientation.
 * onMeasure fixes columns, rows and cellSize, and onLayout reads them, so layout relies on an
 * earlier unconstrained measure.
 */
package com.welriria.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import app.lifts.ResortApplication;

/* Displays a grid of icons filling width of screen with rows descending vertically. */

public class IconView extends ViewGroup
{
  public int cellSize = 0;
  public int columns = 0;
  public int rows = 0;
  public final Point cellOffset = new Point();

  public IconView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
  }

  /**
   * Pads grid to center within view. Bottom row may not be filled; its icons are
   * centered separately.
   */

  @Override
  public final void onLayout(boolean changed, int l, int t, int w, int h)
  {
    int ix = 0;
    final int cellCount = getChildCount();
    final int cellSize = this.cellSize;
    // The w and h parameters are really the right and bottom edges, so w - l is the view's width.
    // The space left over by the grid is split evenly on both sides.
    cellOffset.x = (int) ((w - l) - cellSize * columns) / 2;
    cellOffset.y = (int) ((h - t) - cellSize * rows) / 2;
    for (int row = 0; row < rows; row++)
    {
      // The last row holds whatever icons remain. For example, 10 icons in 3 columns leave 1,
      // shifted by (3 - 1) * cellSize / 2, one cell, so it sits centered.
      final int colCount = row == rows - 1 ? cellCount - ix : columns;
      final float colOffset = (columns - colCount) * cellSize / 2;
      for (int col = 0; col < colCount; col++)
      {
        if (ix < cellCount)
        {
          final View child = (ImageButton) getChildAt(ix);
          l = (int) (cellOffset.x + colOffset + (col * cellSize));
          t = cellOffset.y + (row * cellSize);
          w = (int) (cellOffset.x + colOffset  +
           (col * cellSize) + cellSize);
          h = cellOffset.y + (row * cellSize) + cellSize;
          child.layout(l, t, w, h);
          ix++;
        }
      }
    }
  }

  /**
   * Calculate needed columns based on cell count and device orientation.
   */

  @Override
  public final void onMeasure(final int wm, final int hm)
  {
    int w;
    int h = 0;
    final int count = getChildCount();
    w = MeasureSpec.getSize(wm);
    // With a constrained height the view takes its parent's height and keeps columns and rows from
    // an earlier pass.
    h = ((View) getParent()).getBottom() - ((View) getParent()).getTop();
    if (MeasureSpec.getMode(hm) == MeasureSpec.UNSPECIFIED)
    {
      if (ResortApplication.isTablet == false)
      {
        columns = 3;
      }
      else if (ResortApplication.appContext.getResources().
        getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
      {
        columns = (count > 15) ? 4 : 3;
      }
      else
      {
        // On landscape tablets, up to 9 icons use 3 columns, 10 to 12 and exactly 16 use 4, and
        // the rest use 5.
        if (count <= 9)
          columns = 3;
        else if (count > 12 && count != 16)
          columns = 5;
        else
          columns = 4;
      }
      // Ceiling division: 10 icons in 3 columns need 4 rows.
      rows = (count + columns - 1) / columns;
      cellSize = w / columns;
      // Cells are capped at 225 pixels, which can leave the grid narrower than the view; onLayout
      // then centers it.
      if (cellSize > 225)
        cellSize = 225;
      h = cellSize * rows;
    }
    setMeasuredDimension(w, h);
  }
}

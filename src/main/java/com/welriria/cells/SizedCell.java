/*
 * A header/footer cell holding a single view that can be resized along one axis, chosen by the
 * vertical flag.
 */
package com.welriria.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.lifts.ResortApplication;

import model.Dictionary;

// A cell containing a single view whose size can be set
public final class SizedCell extends HeaderFooterCell
{
  public View view;
  public boolean vertical;

  public SizedCell(final Context context, final int resid,
      final Dictionary dictionary)
  {
    super(context, resid, dictionary);
  }

  /**
   * The size is in dp and is converted to pixels, so 50 at density 2 gives 100 pixels. view must
   * be set and have layout params before this is called.
   */
  public void setSize(final float w)
  {
    final ViewGroup.LayoutParams params = view.getLayoutParams();
    if (vertical)
      params.height = (int) (w * ResortApplication.density);
    else
      params.width = (int) (w * ResortApplication.density);
    view.setLayoutParams(params);
  }
}

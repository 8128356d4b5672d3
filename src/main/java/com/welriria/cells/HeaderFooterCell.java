/*
 * Base for header and footer cells: the constructor inflates a layout resource into the cell and
 * takes its background and tint colors from the cell's dictionary. Where the dictionary has no
 * color, it falls back to class-wide defaults. The static setters fill those defaults, so they
 * must run before any cell is built, or the defaults stay 0.
 */
package com.welriria.cells;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import app.lifts.DataUtils;

import model.Dictionary;

public abstract class HeaderFooterCell extends RelativeLayout
{
  public static Typeface defaultTypeface;
  public static int defaultTintColor;
  public static int defaultBackgroundColor;
  public int tintColor;
  public int backgroundColor;

  public HeaderFooterCell(final Context context, final int resid,
      final Dictionary c)
  {
    super(context, null, 0);
    final LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(resid, this);

    // The defaults are copied into each instance, so later changes to the statics don't alter
    // cells already built.
    tintColor = defaultTintColor;
    backgroundColor = defaultBackgroundColor;
    String s = c.getString("hfBackgroundColor");
    if (s != null)
      backgroundColor = DataUtils.parseColor(s);
    else
      backgroundColor = defaultBackgroundColor;
    s = c.getString("hfTintColor");
    if (s != null)
      tintColor = DataUtils.parseColor(s);
    setBackgroundColor(backgroundColor);
  }

  public static void setDefaultBackgroundColor(final String c)
  {
    // A null color string yields a transparent background.
    defaultBackgroundColor = c != null ? DataUtils.parseColor(c) : Color.TRANSPARENT;
  }

  public static void setDefaultTintColor(final String c)
  {
    if (c != null)
      defaultTintColor = DataUtils.parseColor(c);
    else
      defaultTintColor = BaseCell.foregroundColor;
  }
}

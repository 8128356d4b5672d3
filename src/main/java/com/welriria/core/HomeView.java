/*
 * Lays out home-screen sections, each an optional header followed by one row of cells, working in
 * dp and converting with density. setViews reads the sections and insets and must run first;
 * onMeasure then sizes each child, and onLayout places them. Both walk children in the same order,
 * header then cells for each section, so the child list must match the sections exactly.
 */
package com.welriria.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.lifts.ResortApplication;

import model.CellSize;
import model.Dictionary;
import model.JsonArray;
import model.JsonNode;

/*
 * Splits contained cells into columns, sets column width, orders all cells running
 * left to right/top to bottom. */

public class HomeView extends ViewGroup
{
  public final float density = ResortApplication.density;
  /**
   * Holds top, left, bottom, right, in the order setViews passes them to setMargins.
   */
  public float[] insets;
  public float itemSeparation;
  public float defaultLineSpacing;
  public float scale;
  public JsonArray sections;

  public HomeView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public final void onLayout(boolean changed, int l, int t, int r, int b)
  {
    // y is a running offset in dp, and ix indexes children in the order onMeasure measured them.
    float y = 0;
    int ix = 0;
    final ArrayList sections = this.sections.items;
    for (Object sectionItem : sections)
    {
      final Dictionary section = (Dictionary) sectionItem;
      final JsonNode headerNode = section.getNode("header");
      final HashMap tempMemory = section.memory;
      if (headerNode != null)
      {
        final View child = getChildAt(ix++);
        final int top = (int) (y * density);
        final int w = child.getMeasuredWidth();
        final int h = child.getMeasuredHeight();
        child.layout(0, top, w, top + h);
        y += h / density;
      }
      else if (y > 0)
      {
        // A section without a header gets a line gap only when something is above it, so the first
        // section starts flush with the top.
        if (tempMemory.containsKey("lineSpacing"))
          y += section.getFloat("lineSpacing");
        else
          y += defaultLineSpacing;
      }
      float spacing;
      if (tempMemory.containsKey("itemSpacing"))
        spacing = section.getFloat("itemSpacing");
      else
        spacing = itemSeparation;

      float x = 0;
      int cellMaxHeight = 0;
      final JsonArray cells = (JsonArray) section.getNode("cells");
      final int cellCount = cells.items.size();
      for (int i = 0; i < cellCount; i++, ix++)
      {
        final View child = getChildAt(ix);
        final int left = (int) (x * density);
        final int top = (int) (y * density);
        final int w = child.getMeasuredWidth();
        final int h = child.getMeasuredHeight();
        child.layout(left, top, left + w, top + h);
        // x advances by each cell's width in dp plus the section's spacing, so cells run left to
        // right.
        x += w / density + spacing;
        // onMeasure gives every cell in a section the same exact height, so the last cell's height
        // is the row height.
        cellMaxHeight = h;
      }
      y += cellMaxHeight / density;
    }
  }

  /*
   * Measure the view and its content to determine the measured width and the measured
   * height. This method is invoked by measure(int, int) and should be overridden by
   * subclasses to provide accurate and efficient measurement of their contents. */

  @Override
  public final void onMeasure(int wm, int hm)
  {
    float w = MeasureSpec.getSize(wm) / density;
    float h = MeasureSpec.getSize(hm) / density;
    // Children are measured only when the height is unconstrained; otherwise the view takes the
    // given size and keeps earlier child sizes.
    if (MeasureSpec.getMode(hm) == MeasureSpec.UNSPECIFIED)
    {
      h = 0;
      int ix = 0;
      final ArrayList sections = this.sections.items;
      for (Object sectionItem : sections)
      {
        final Dictionary section = (Dictionary) sectionItem;
        final float relHeight = section.getFloat("relHeight");
        final HashMap tempMemory = section.memory;
        final float maxHeight = section.getFloat("maxHeight");
        float lineSpacing;
        if (tempMemory.containsKey("lineSpacing"))
          lineSpacing = section.getFloat("lineSpacing");
        else
          lineSpacing = defaultLineSpacing;
        float spacing;
        if (tempMemory.containsKey("itemSpacing"))
          spacing = section.getFloat("itemSpacing");
        else
          spacing = itemSeparation;
        if (section.getNode("header") != null)
        {
          final View child = getChildAt(ix++);
          child.measure(MeasureSpec.makeMeasureSpec((int) (w * density),
              MeasureSpec.EXACTLY), hm);
          h += child.getMeasuredHeight() / density;
        }
        else if (h > 0)
          h += lineSpacing;
        final JsonArray cells = (JsonArray) section.getNode("cells");
        int cellCount = 0;
        // Counts width units, so a cell with widthMultiple 2 counts as two.
        for (Object cellItem : cells.items)
        {
          final Dictionary cell = (Dictionary) cellItem;
          final CellSize cellSize = (CellSize) cell.getNode("widthMultiple");
          if (cellSize != null)
            cellCount += (int) cellSize.multiple;
          else
            cellCount++;
        }
        // Example: w 360, spacing 10 and 3 units give (360 - 20) / 3 ≈ 113.3 dp per unit.
        final float cellWidth = (w - (cellCount - 1) * spacing) / cellCount;
        final CellSize cellSize = (CellSize) section.getNode("cellHeight");
        float cellHeight;
        if (cellSize != null)
          cellHeight = (float) cellSize.height;
        else
          cellHeight = relHeight * cellWidth;
        // A maxHeight of 0 or less means no cap; scale is applied after capping.
        if (maxHeight > 0 && maxHeight < cellHeight)
          cellHeight = maxHeight;
        cellHeight *= scale;
        for (Object cellItem : cells.items)
        {
          final Dictionary cell = (Dictionary) cellItem;
          final View child = getChildAt(ix++);
          float wBy = cellWidth;
          final CellSize cs2 = (CellSize) cell.getNode("widthMultiple");
          if (cs2 != null)
            wBy += (spacing + cellWidth) * ((int) cs2.multiple - 1);
          child.measure(MeasureSpec.makeMeasureSpec((int) (wBy * density),
            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (cellHeight * density),
            MeasureSpec.EXACTLY));
        }
        // The height is first truncated to whole pixels, matching the exact pixel size the cells
        // were measured with.
        h += (int) (cellHeight * density) / density;
      }
      // Only the bottom inset is added here; the top inset is a margin set in setViews.
      h += insets[2];
    }
    setMeasuredDimension((int) (w * density), (int) (h * density));
  }

  public void setViews(Dictionary dict)
  {
    scale = 1;
    sections = (JsonArray) dict.getNode("sections");
    // The token before the first number is skipped
    final String[] parts = dict.getString("insets").split("[^.0-9]");
    final float[] values = new float[4];
    for (int i = 0; i < 4; i++)
      values[i] = Float.parseFloat(parts[i + 1]);
    insets = values;
    // The default spacing between items and lines is top plus bottom inset, unless itemSeparation
    // is given.
    itemSeparation = insets[0] + insets[2];
    if (dict.memory.containsKey("itemSeparation"))
      itemSeparation = dict.getFloat("itemSeparation");
    defaultLineSpacing = itemSeparation;
    // The parent must be a FrameLayout, or the cast fails.
    final FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) getLayoutParams();
    layout.setMargins((int) (insets[1] * density), (int) (insets[0] * density),
     (int) (insets[3] * density), (int) (insets[2] * density));
    setLayoutParams(layout);
  }
}

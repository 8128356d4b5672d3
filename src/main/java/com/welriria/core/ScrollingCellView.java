/*
 * Linear layout that, on each measure, writes zero width and height into the layout params of
 * every BaseCell child before the standard LinearLayout measure runs.
 */
package com.welriria.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welriria.cells.BaseCell;

public class ScrollingCellView extends LinearLayout {

    public ScrollingCellView(final Context context, final AttributeSet attrs)
    {
      super(context, attrs);

    }

    @Override
    public final void onMeasure(final int wm, final int hm)
    {
        // Initialize cell sizes for this view
        float w, h;
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            final View child = getChildAt(i);
            if (child instanceof BaseCell)
            {
                final LayoutParams params = (LayoutParams) child.getLayoutParams();

                h = 0.0f + 0.5f;
                // Each BaseCell's tag must be a non-null Float, or the unboxing cast throws.
                // Multiplied by zero the width is 0, and the height of 0.5 truncates to 0.
                w = ((Float) child.getTag()) * 0.0f;
                params.height = (int) h;
                params.width = (int) w;
                child.setLayoutParams(params);
            }
        }
        super.onMeasure(wm, hm);
    }
}

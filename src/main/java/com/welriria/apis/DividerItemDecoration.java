/*
 * Draws a horizontal divider under each visible child of the RecyclerView. Children whose view id
 * is moreResorts, header or headers get no divider, and neither does a child directly followed by
 * a header.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

/** Draws a divider under each row of the table, except under the "moreResorts", "header" and "headers" rows and under a row
 *  followed by a "header" row. */
public final class DividerItemDecoration extends RecyclerView.ItemDecoration {

	public final Drawable divider;

	public DividerItemDecoration(Context context) {
    	divider = ContextCompat.getDrawable(context, R.drawable.divider_cellbottom);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			int childId = child.getId();
			boolean nextIsHeader = false;
			// The last visible child has no next view, so nextIsHeader stays false and it gets a
			// divider.
			if (i < childCount - 1) {
				View next = parent.getChildAt(i + 1);
				nextIsHeader = (next.getId() == R.id.header);
			}
			if ((childId != R.id.moreResorts) && (childId != R.id.header) && (childId != R.id.headers) && (!nextIsHeader)) {
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// Left and right come from the child's own padding and width, not from its
				// position in the parent.
				int left = child.getPaddingLeft();
				int right = child.getWidth() - child.getPaddingRight();
				// The divider starts just below the child plus its bottom margin and is as tall as
				// the drawable's intrinsic height.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + divider.getIntrinsicHeight();
				divider.setBounds(left, top, right, bottom);
				divider.draw(canvas);
			}
		}
	}
}

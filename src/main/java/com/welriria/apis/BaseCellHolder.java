/*
 * Base RecyclerView holder for TableFragment tables. It registers itself as the click listener and
 * its view for the controller's context menu, turns its adapter position into a section/row
 * IndexPath, and sends clicks back to the controller. Clicks are debounced with a last-click time
 * stored on the controller, so all holders of one table share it. Subclasses fill their views in
 * bind.
 */
package com.welriria.apis;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriria.app.R;

public abstract class BaseCellHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final TableFragment controller;

    /**
     * Recolours the TextViews among the descendants and recurses into nested groups; the view
     * passed in is not itself recoloured, even when it is a TextView.
     */
    public static void setTextColorRecursive(View view, int color) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int i = 0;
            for (int childCount = viewGroup.getChildCount(); i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof TextView)
                    ((TextView)childAt).setTextColor(color);
                else if (childAt instanceof ViewGroup)
                    setTextColorRecursive(childAt, color);
            }
        }
    }

    public abstract void bind(IndexPath indexPath);

    public BaseCellHolder(TableFragment controller, View view) {
        super(view);
        this.controller = controller;
        view.setOnClickListener(this);
        // Every row view is registered, so a long press on any row reaches the controller's
        // context menu.
        controller.registerForContextMenu(view);
    }

    // position within the bound adapter, or null when the holder is not bound
    public IndexPath currentItem() {
        // -1 is RecyclerView.NO_POSITION, returned while the holder is being removed or is not
        // bound.
        int position = getBindingAdapterPosition();
        if (position == -1) {
            return null;
        }
        return controller.rootAdapter.toSectionPosition(position);
    }

    @Override
    public void onClick(View clickedView) {
        long activeTime = SystemClock.elapsedRealtime();
        TableFragment controller = this.controller;
        // For example, taps at 5000 ms and then 5800 ms: the second is dropped because 800 is not
        // more than 1000. Because the time is shared, a tap on another row within the second is
        // dropped too. The time is updated only when a tap is accepted.
        if (activeTime - TableFragment.getLastClickTime(controller) > 1000) {
            TableFragment.setLastClickTime(controller, SystemClock.elapsedRealtime());
            IndexPath indexPath = this.currentItem();
            if (indexPath != null) {
                // A negative row marks a section header, as produced by toSectionPosition.
                if (indexPath.row < 0) {
                    controller.tappedHeaderAt(indexPath.section);
                } else if (clickedView.getId() == R.id.rightImageView) {
                    // Accessory taps are recognised by the clicked view's id, which only works if
                    // a subclass also set this holder as that view's click listener.
                    controller.tappedAccessoryAt(indexPath);
                } else if (clickedView.getTag() == null) {
                    // Views without a tag count as the row itself; a tagged view passes its tag
                    // text as the button name.
                    controller.tappedAt(indexPath);
                } else {
                    controller.tappedButtonAt(indexPath, clickedView.getTag().toString());
                }
            }
        }
    }

    public void setItemEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
    }
}

/*
 * Shows a tile with a title and an icon. It uses only one of its two title views and hides the
 * icon when no image is configured.
 */
package com.welriria.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welriria.app.R;

import model.Dictionary;

public class SimpleCell extends BaseCell {

    public SimpleCell(Context context) {
        super(context);
    }

    public SimpleCell(Context context, Dictionary config) {
        super(context, R.layout.cell_simple, config);
        setTitle();
        setImage();
    }

    @Override
    public TextView setTitle() {
        TextView target;
        // The title view not chosen is hidden so that it takes no space.
        if(dictionary.getBoolean(kHomeCellBottomTitle)) {
            target =bottomTitle;
            title.setVisibility(View.GONE);
        }
        else {
            target =title;
            bottomTitle.setVisibility(View.GONE);
        }

        formatTitle(target, kHomeCellShortName);
        return target;
    }

    @Override
    public void setImage() {
        // Without an image key the icon view is hidden; with one, BaseCell loads the image and
        // tints it unless keepIconColor is set.
        if(dictionary.getString(kHomeCellImage) != null) {
            super.setImage();
            return;
        }
        imageView.setVisibility(View.GONE);
    }
}

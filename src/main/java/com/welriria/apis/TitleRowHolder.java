package com.welriria.apis;

import com.welriria.app.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cell holder used by TableFragment with a title and left/right images.
 */

public abstract class TitleRowHolder extends BaseCellHolder
{
    /**
     * Base for tappable rows from tappable_layout; subclasses fill the views in bind.
     */
    public final TableFragment ownerController;
    
    // A text view label (main title)
    public final TextView titleView;
    
    // Optional left icon image
    public final ImageView iconView;
    
    // Optional right accessory image
    public final ImageView accessoryView;
    
    
    /**
     * The casts fail at construction if the layout ids hold other widget types.
     */
    public TitleRowHolder(TableFragment controller)
    {
        super(controller, controller.vInflater.inflate(R.layout.tappable_layout, controller.recyclerView, false));
        ownerController = controller;
        
        titleView = (TextView)itemView.findViewById(R.id.textView);
        iconView = (ImageView)itemView.findViewById(R.id.leftImageView);
        accessoryView = (ImageView)itemView.findViewById(R.id.rightImageView);
    }
}

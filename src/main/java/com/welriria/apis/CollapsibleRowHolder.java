/*
 * Base holder for rows bound from a Dictionary. It inflates the given layout and looks up the
 * title and any optional subtitle, icon, image and spacer views, and bind copies the item's keys
 * into them. When collapsible is set, a click flips the owning controller's collapsibleSections
 * flag for the row's section and reloads that section. titleView is the one view used without a
 * null check, so every layout passed in must contain R.id.title.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.ResortApplication;
import app.lifts.DataUtils;
import model.Dictionary;

import java.util.HashMap;

public abstract class CollapsibleRowHolder extends BaseCellHolder
{
    public final TableFragment ownerController;
    public final TextView titleView, subtitleView;
    public final ImageView iconView, image1View, imageView, spacerView;
    
    /**
     * Off by default; onClick toggles the section only when this is true.
     */
    public boolean collapsible;
    
    
    public CollapsibleRowHolder(TableFragment controller, int cellResource)
    {
        super(controller, controller.vInflater.inflate(cellResource, controller.recyclerView, false));
        ownerController = controller;
        
        // Get references to views
        titleView = itemView.findViewById(R.id.title);
        subtitleView = itemView.findViewById(R.id.subtitle);
        iconView = itemView.findViewById(R.id.icon);
        image1View = itemView.findViewById(R.id.image1);
        imageView = itemView.findViewById(R.id.image2);
        spacerView = itemView.findViewById(R.id.spacer);
        
        // Set disclosure indicator to collapsed state
        if (iconView != null)
        {
            // Every new holder starts with the right-pointing chevron.
            iconView.setImageResource(R.drawable.ic_chevron_right_white_24px);
        }
    }
    
    
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        
        if (collapsible)
        {
            IndexPath ip = currentItem();
            if (ip != null)
            {
                // The flag flips in place, so a second click restores the first state; the reload
                // rebinds that section's rows.
                ownerController.collapsibleSections[ip.section] = !ownerController.collapsibleSections[ip.section];
                ownerController.reloadSection(ip.section);
            }
        }
    }
    
    
    public final void bind(Dictionary item)
    {
        String title = item.stringForKey("title");
        HashMap attributes = item.map;
        
        titleView.setText(title);
        if (spacerView!=null && attributes.containsKey("lineHeight"))
        {
            ViewGroup.LayoutParams params = spacerView.getLayoutParams();
            // Points are scaled by density and rounded to nearest. For example, 5 at density 1.5
            // gives 7.5 + 0.5 = 8.0, so the spacer is 8 pixels.
            params.height = (int)(0.5f + ResortApplication.density*item.floatForKey("lineHeight"));
            spacerView.setLayoutParams(params);
        }
        
        if (subtitleView != null)
        {
            subtitleView.setText(item.stringForKey("subtitle"));
        }
        
        if (image1View != null)
        {
            // The "image" key fills image1View, while the "image1" key fills imageView.
            image1View.setImageDrawable(ResortApplication.drawableByName(item.stringForKey("image")));
        }
        
        if (imageView != null)
        {
            imageView.setImageDrawable(ResortApplication.drawableByName(item.stringForKey("image1")));
        }
        
        // Colours are set only when their key is present; otherwise a reused holder keeps whatever
        // colour its views already had.
        if (attributes.containsKey("backgroundColor"))
        {
            int bgColor = DataUtils.parseColor(item.stringForKey("backgroundColor"));
            itemView.setBackgroundColor(bgColor);
        }
        
        if (attributes.containsKey("tintColor"))
        {
            // One tint colours the title, the subtitle and the chevron alike.
            int interfaceColor = DataUtils.parseColor(item.stringForKey("tintColor"));
            titleView.setTextColor(interfaceColor);
            if (subtitleView != null)
            {
                subtitleView.setTextColor(interfaceColor);
            }
            if (iconView != null)
            {
                iconView.setColorFilter(interfaceColor);
            }
        }
    }
}

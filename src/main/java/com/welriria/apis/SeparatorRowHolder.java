/*
 * Binds rows built on the tappable title layout. Type 0 turns the row into a spacer whose height
 * comes from the cams config, and any other type shows a fixed caption.
 */
package com.welriria.apis;

import android.view.View;
import android.view.ViewGroup;

import app.lifts.CamsManager;
import app.lifts.ResortApplication;

public final class SeparatorRowHolder extends TitleRowHolder
{
    public final int viewType;
    
    
    public SeparatorRowHolder(TableFragment controller, int viewType)
    {
        super(controller);
        this.viewType = viewType;
    }

    
    @Override
    public final void bind(IndexPath ip)
    {
        switch (viewType)
        {
            case 0:
            {
                // Size the inter-cell separator
                float itemSeparator = (float)CamsManager.getInstance().camsConfig.floatForKey("itemSeparator");
                
                View itemView = this.itemView;
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                // The height is truncated rather than rounded. For example, 2 points at density
                // 2.625 gives 5.25, so the spacer is 5 pixels.
                params.height = (int)((float)(itemSeparator * ResortApplication.density));
                itemView.setLayoutParams(params);
                setItemEnabled(false);
                break;
            }
                
            default:
            {
                titleView.setText("More Information…");
                break;
            }
        }
    }
}

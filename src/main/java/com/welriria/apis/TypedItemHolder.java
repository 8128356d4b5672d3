/*
 * Row holder whose viewType, fixed at construction, chooses both the layout and how view and
 * content are filled. Type 1 holds a WebView fed by loadHtml, with content set to the controller;
 * any other type holds an ImageView with a caption TextView. setItemEnabled is routed by the same
 * type.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import app.lifts.ResortApplication;
import app.lifts.DataUtils;

/**
 * Cell holder used by TableFragment for either a web view cell (type 1)
 * or an image cell with a caption (any other type).
 */

public abstract class TypedItemHolder extends BaseCellHolder
{
    // Cell variant
	public final int viewType;
	
    // WebView or ImageView
    public final View view;
    
    // Controller for the web view cell, caption text view for the image cell
    public final Object content;
    
    
    public TypedItemHolder(TableFragment controller, int viewType)
    {
        // The layout must match the findViewById calls below: project_layout for the web view,
        // image_layout for the others.
        super(controller, controller.vInflater.inflate(viewType==1 ? R.layout.project_layout : R.layout.image_layout, controller.recyclerView, false));
        this.viewType = viewType;
        switch (viewType)
        {
            case 1:
            {
                content = controller;
                WebView webView = (WebView)itemView.findViewById(R.id.webview);
                view = webView;
                webView.setWebViewClient(new WebNavigationClient(this, 0));
                webView.setBackgroundColor(ResortApplication.instance.getColor(R.color.background));
                setItemEnabled(false);
                break;
            }
                
            default:
            {
                view = itemView.findViewById(R.id.leftImageView);
                content = itemView.findViewById(R.id.textView);
                // Click handling moves from the whole row to the image alone.
                itemView.setOnClickListener(null);
                view.setOnClickListener(this);
                break;
            }
        }
    }
    
    
    @Override
    public void setItemEnabled(boolean enabled)
	{
		switch(viewType)
        {
            // Type 0 enables only the ImageView, the view carrying the click listener; other
            // types, type 1 included, use the base behaviour.
            case 0:
            {
                 ((ImageView)view).setEnabled(enabled);
                break;
            }
                
            default:
            {
                super.setItemEnabled(enabled);
                break;
            }
        }
	}
    
    
    /**
     * Only valid on type 1 holders, since view is cast to WebView. The config's "urlBase" serves
     * as base URL, so relative links in the HTML resolve against it.
     */
    public void loadHtml(String uri)
    {
        if (uri==null)
        {
            // A null body becomes empty, so the page holds only the shared HTML header.
            uri = "";
        }

        ((WebView)view).loadDataWithBaseURL(ResortApplication.configDict.stringForKey("urlBase"), DataUtils.htmlHeader+uri, "text/html", "utf-8", null);
    }
}

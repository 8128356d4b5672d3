/*
 * Binds image rows for several screens. The type given at construction chooses which owner
 * controller the holder casts to and where the image comes from. Every variant is built as
 * TypedItemHolder type 0, so view is an ImageView and content the caption TextView. Cam rows show
 * the cam image or a placeholder, contact rows load from a URL or fall back to a named drawable,
 * and the event and water variants read one image from their controller.
 */
package com.welriria.apis;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.CamsManager;
import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.EventLoader;
import app.lifts.ResortApplication;
import model.Dictionary;

public final class ImageRowHolder extends TypedItemHolder
{
    /**
     * Selects the bind branch. This is separate from the base viewType, which is always 0 here.
     */
    public final int type;
    public final TableFragment ownerController;
    
    
    public ImageRowHolder(TableFragment controller, int type)
    {
        // Type 0 selects the image layout in TypedItemHolder.
        super(controller, 0);
        this.type = type;
        ownerController = controller;
    }
    
    
    @Override
    public final void bind(IndexPath ip)
    {
        switch (type)
        {
            // Requires the owner to be a CamListController; the section number is the cam index.
            case 0:
            {
                // Lazily set image for webcam - NB no caching so this fails on orientation change
                Bitmap placeholder = ((CamListController)ownerController).placeholder;
                
                Bitmap camImage = CamsManager.getInstance().loadCamImage(ip.section);
                ((ImageView)view).setImageBitmap(camImage != null ? camImage : placeholder);
                // With base type 0, this enables or disables just the ImageView, which carries the
                // click listener.
                setItemEnabled(camImage!=null);
                break;
            }
                
            case 1:
            {
                ImageView imageView = (ImageView)view;
                // The owner must be a ContactFragment whose source is indexed by section.
                Dictionary item = (Dictionary)((ContactFragment)ownerController).source.objectAt(ip.section);
                String imageURL = item.stringForKey("imageUrl");
                if (imageURL != null)
                {
                    imageView.setImageBitmap(ContactsManager.getInstance().loadContactImage(imageURL, 1, new IndexPath(ip)));
                }
                else
                {
                    imageView.setImageDrawable(ResortApplication.drawableByName(item.stringForKey("image")));
                }
                setItemEnabled(false);
                break;
            }
                
            case 2:
            {
                ImageView imageView = (ImageView)view;
                TextView textView = (TextView)content;
                // The owner must be a ContactViewController. The caption is shown only for items
                // that have an image URL.
                Dictionary item = ContactViewController.dictionaryAt((ContactViewController)ownerController, ip);
                if (item.objectForKey("imageUrl") != null)
                {
                    if (ResortApplication.dataStore.getOverlayFont() != null)
                    {
                        textView.setTypeface(ResortApplication.dataStore.getOverlayFont());
                    }
                    
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(DataUtils.formatText(item.stringForKey("name")));
					imageView.setImageBitmap(ContactsManager.getInstance().loadContactImage(item.stringForKey("imageUrl"), 0, new IndexPath(ip)));
                }
                else
                {
                    // GONE rather than INVISIBLE, so the hidden caption takes no space next to
                    // drawable images.
                    textView.setVisibility(View.GONE);
                    imageView.setImageDrawable(ResortApplication.drawableByName(item.stringForKey("image")));
                }
                break;
            }
                
            case 3:
            {
                // The URL comes from the controller's data, not the row, so every type 3 row shows
                // the same image; with no URL the view is left unchanged.
                String imageURL = ((EventsSection)ownerController).data.stringForKey("eventImageURL");
                if (imageURL != null)
                {
                    ((ImageView)view).setImageBitmap(EventLoader.getInstance().loadImage(imageURL, 1, new IndexPath(ip)));
                }
                setItemEnabled(false);
                break;
            }
                
            // Any other type assumes a WaterDetailViewController owner.
            default:
            {
                ((ImageView)view).setImageDrawable(ResortApplication.drawableByName(((WaterDetailViewController)ownerController).item.stringForKey("image")));
                setItemEnabled(false);
                break;
            }
        }
    }
}

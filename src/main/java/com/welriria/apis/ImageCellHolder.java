package com.welriria.apis;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * Image cell of the tracks screen. Kind 0 is a "decoration" row of the general section: it shows
 * the drawable named by the row's "image", with the row's "title" as caption when there is one,
 * and does not respond to taps.
 */
public final class ImageCellHolder extends TypedItemHolder
{
    public final int kind;
    public final TrackViewController owner;


    public ImageCellHolder(TrackViewController controller, int kind)
    {
        super(controller, 0);
        this.kind = kind;
        owner = controller;
    }


    @Override
    public final void bind(IndexPath ip)
    {
        Dictionary row = TrackViewController.dictionaryForSectionRowOf(owner, ip);
        ((ImageView)view).setImageDrawable(ResortApplication.drawableByName(row.getString("image")));
        String title = row.getString("title");
        TextView caption = (TextView)content;
        caption.setText(title);
        caption.setVisibility(title != null ? View.VISIBLE : View.GONE);
        setItemEnabled(false);
    }
}

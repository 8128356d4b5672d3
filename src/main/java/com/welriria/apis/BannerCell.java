/*
 * Binds a banner image row that is disabled and therefore does not react to taps.
 */
package com.welriria.apis;

import android.widget.ImageView;

import app.lifts.ResortApplication;
import app.lifts.ResortMap;

public final class BannerCell extends TypedItemHolder {

    public BannerCell(TableFragment controller, int cellType) {
        super(controller, cellType);
    }

    @Override
    public void bind(IndexPath indexPath) {
        ResortMap dataStore = ResortApplication.dataStore;
        String imageName = "track_banner";
        // Winter always uses "track_banner". Summer uses the hike banner when loggingDownhill is
        // set, and the bike banner otherwise.
        if (dataStore.summerSeason) {
            imageName = (dataStore.loggingDownhill ? "track_banner_hike" : "track_banner_bike");
        }
        ((ImageView)view).setImageDrawable(ResortApplication.drawableByName(imageName));
    	setItemEnabled(false);
    }
}

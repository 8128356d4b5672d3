/*
 * Map screen for water data. On its first visit it shows a one-time note about position accuracy.
 * configureContext points LocationTracker at this map only when the map has "gridXOrigin", and
 * zooms to touchRect when one was given. touched hit-tests the pins listed under the dictionary's
 * "lists", and the first pin hit opens a WaterDetailViewController with that pin's rows.
 */
package com.welriria.apis;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;

public class WaterMapViewController extends MapScrollViewController {

    /**
     * Set by WaterDetailViewController before the map is shown; null means no initial zoom.
     */
    public RectF touchRect = null;

    @Override
    public boolean configureContext() {
        // Skipped when the context was restored, so a restored map keeps its view; returns true
        // only when it zoomed.
        if (!contextRestored) {
            if (mapDictionary.get("gridXOrigin") != null) {
                LocationTracker.getInstance().mapController = this;
            }
            else {
                // Cleared so the tracker no longer refers to an earlier map.
                LocationTracker.getInstance().mapController = null;
            }
            this.setIndicatorVisibility();
            RectF rect = touchRect;
            if (rect != null) {
                // Only the rect's left and top are passed.
                mapView.zoomToFraction(rect.left, rect.top);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Map", "Water Map");
        // The flag is written right after the alert is requested, so the note appears at most
        // once.
        if (!AppPrefs.getBool("navigationNote")) {
            ResortApplication.showWarnAlert("Note", "When you locate yourself on the map your displayed position is approximate, and is not intended for precise navigation.");
            AppPrefs.putBool("navigationNote", true);
        }
    }

    @Override
    public void touched(MotionEvent ev, PointF pt) {
        // Pins are hit-tested only while the bars are showing and displayMode is 0. Every other
        // touch goes to super.touched.
        if (activity.bottomBarController.isShowing() && displayMode == 0) {
            JsonArray listsArray = (JsonArray)dictionary.get("lists");
            for (Object listObj : listsArray.items) {
                Dictionary listData = (Dictionary)listObj;
                JsonArray pinsArray = (JsonArray)listData.get("list");
                for (Object pinObj : pinsArray.items) {
                    Dictionary pinData = (Dictionary)pinObj;
                    // Each hit box is a HITSIZE square centred on the rect's top-left point. For
                    // example, left 100, top 200 and HITSIZE 40 give a box from 80 to 120 by 180
                    // to 220. The parsed right and bottom are ignored.
                    RectF pinRect = DataUtils.parseRect(pinData.getString("rect"));
                    if (pinRect != null) {
                        pinRect.left -= HITSIZE / 2.0F;
                        pinRect.top -= HITSIZE / 2.0F;
                        pinRect.right = pinRect.left + HITSIZE;
                        pinRect.bottom = pinRect.top + HITSIZE;
                        if (pinRect.contains(pt.x, pt.y)) {
                            JsonArray keysArray = (JsonArray)listData.get("listKeys");
                            // The detail rows are the list's keys minus the "rect" key, with
                            // capacity set to the key count.
                            JsonArray itemsArray = new JsonArray(keysArray.items.size());
                            for (Object keyObj : keysArray.items) {
                                Dictionary keyData = (Dictionary)keyObj;
                                if (!keyData.getString("dataKey").equals("rect"))
                                    itemsArray.add(keyData);
                            }
                            WaterDetailViewController controller = new WaterDetailViewController();
                            // The pin's name becomes the detail page title, and the pin itself
                            // becomes item.
                            controller.args.putString("pageTitle", pinData.getString("name"));
                            controller.dictionary = dictionary;
                            controller.item = pinData;
                            controller.list = itemsArray;
                            activity.showFragment(controller);
                            // Stops at the first pin hit, and super.touched is not called for that
                            // touch.
                            return;
                        }
                    }
                }
            }
        }
        // Touches that hit no pin, or that arrive while bars are hidden or displayMode is
        // non-zero, get the default map handling.
        super.touched(ev, pt);
    }
}

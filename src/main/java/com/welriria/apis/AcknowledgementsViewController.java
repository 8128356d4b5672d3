/*
 * Shows the bundled "Acknowledgements" array as a one-section table whose rows are bound by
 * ListCellHolder type 0. onCreate loads the array and drops the "ical4k" entry when the event data
 * has no "eventTypeICS" value. Tapping a row's accessory shows an HTML page built from the entry
 * in a WebViewController; tapping the row itself does nothing.
 */
package com.welriria.apis;

import android.os.Bundle;

import app.lifts.DataUtils;
import app.lifts.EventLoader;
import app.lifts.ResortApplication;
import model.Dictionary;
import model.JsonArray;

public class AcknowledgementsViewController extends TableFragment {

    public JsonArray acknowledgements;

    @Override
    public BaseCellHolder holderForType(int type) {
        return new ListCellHolder(this, 0);
    }

    @Override
    public int numberOfRowsInSection(int section) {
        return acknowledgements.items.size();
    }

    @Override
    public int numberOfSections() {
        return 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acknowledgements = (JsonArray) DataUtils.loadArray(null, "Acknowledgements");
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited.
        for (int index = acknowledgements.items.size() - 1; index >= 0; index -= 1) {
            // Any failure, such as a cast or missing event data, leaves the entry in place.
            try {
                Dictionary licenseInfo = (Dictionary) acknowledgements.get(index);
                String licenseName = licenseInfo.getString("name");
                if (licenseName.equals("ical4k")) {
                    EventLoader eventLoader = EventLoader.getInstance();
                    Dictionary calendarInfo = eventLoader.eventsJson;
                    String calendarType = calendarInfo.getString("eventTypeICS");
                    if (calendarType == null)
                        acknowledgements.remove(index);
                }
            }
            catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Action", args.getString("pageTitle"));
    }

    @Override
    public void tappedAccessoryAt(IndexPath indexPath) {
        Dictionary licenseInfo = (Dictionary) acknowledgements.get(indexPath.row);
        Object licenseType = licenseInfo.get("licenseType");
        // For example, licenseType "MIT" reads the asset "license/MIT.txt".
        String assetName = "license/" + licenseType + ".txt";
        String licenseContent = DataUtils.readAsset(assetName);
        Object copyright = licenseInfo.get("copyright");
        String htmlContent = copyright + licenseContent + "<p>" + licenseInfo.get("url");
        String name = licenseInfo.getString("name");
        WebViewController webViewController = WebViewController.newInstanceWithString(htmlContent, name);
        pa.showFragment(webViewController);
    }

    @Override
    public void tappedAt(IndexPath indexPath) {
    }
}

/*
 * Turns geofence transitions into shared RegionManager state. Only an event with error code -1 and
 * transition type 1 or 2 is processed. For the localRegion fence, the receiver records the
 * transition and, outside offline mode, sends the base-distance tag. For the baseRegion fence, it
 * re-checks run tracking only when the transition differs from the last one stored. A null event
 * or any other error code marks location updates as inactive instead.
 */
package com.welriria.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import app.lifts.PushManager;
import app.lifts.RegionManager;
import app.lifts.ResortApplication;

/**
 * Reads the geofence event from the intent. It then updates RegionManager state for the
 * "localRegion" and "baseRegion" geofences.
 */
public class RegionManager$RegionReceiver extends BroadcastReceiver {
    public RegionManager$RegionReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);

        if(event != null && event.getErrorCode() == -1) {
            int transitionType = event.getGeofenceTransition();
            if(transitionType == 1 || transitionType == 2) {
                for (Geofence geofence : event.getTriggeringGeofences()) {
                    if (geofence.getRequestId().equals("localRegion")) {
                        RegionManager.lastLocationState = transitionType;
                        if (!ResortApplication.offlineMode) {
                            PushManager.getInstance().sendBaseDistanceTag();
                        }
                    } else {
                        // Fences with other request ids are skipped. A repeated transition for
                        // baseRegion is ignored, so checkRunTracking runs once per change.
                        if (!geofence.getRequestId().equals("baseRegion") || RegionManager.lastRunCheckState == transitionType)
                            continue;

                        RegionManager.lastRunCheckState = transitionType;
                        RegionManager.checkRunTracking(RegionManager.getInstance());

                    }
                }
            }
            return;
        }
        RegionManager.locationUpdatesActive = false;
    }
}

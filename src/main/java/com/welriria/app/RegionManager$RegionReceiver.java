package com.welriria.app;

import Strings.GeofencingEvent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;

import com.google.android.gms.internal.location.zzek;

import java.util.ArrayList;
import java.util.List;

import geo.RegionGeofence;

import app.PushManager;
import com.welriria.app.RegionManager;
import app.lifts.ResortApplication;

/**
 * Rebuilds a geofence event by hand from the intent extras. It then updates RegionManager state
 * for the "localRegion" and "baseRegion" geofences.
 */
public class RegionManager$RegionReceiver extends BroadcastReceiver {
    public RegionManager$RegionReceiver() {
        super();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        GeofencingEvent event = null;
        if(intent != null) {
            // -1 means no error code was sent.
            int errorCode = intent.getIntExtra("gms_error_code", -1);
            int transition = intent.getIntExtra("com.google.android.location.intent.extra.transition", -1);
            // only enter (1), exit (2) and dwell (4) are valid transitions
            if(transition != 1 && transition != 2 && transition != 4) {
                transition = -1;
            }

            // Each list entry is the marshalled bytes of one geofence. The parcel must be rewound
            // to position 0 before reading, and it is recycled after each entry.
            ArrayList serializedList = (ArrayList) intent.getSerializableExtra("com.google.android.location.intent.extra.geofence_list");
            List geofenceList = null;
            if(serializedList != null) {
                geofenceList = new ArrayList<>(serializedList.size());
                int size = serializedList.size();
                for(int i = 0; i < size; ++i) {
                    byte[] bytes = (byte[]) serializedList.get(i);
                    Parcel parcel = Parcel.obtain();
                    parcel.unmarshall(bytes, 0, bytes.length);
                    parcel.setDataPosition(0);
                    zzek geofence = zzek.CREATOR.createFromParcel(parcel);
                    parcel.recycle();
                    geofenceList.add(geofence);

                }
            }

            Location location = (Location) intent.getParcelableExtra("com.google.android.location.intent.extra.triggering_location");
            // An event is built only when geofences or an error code were supplied. Otherwise it
            // stays null.
            if((geofenceList != null) || (errorCode != -1)) {
                event = new GeofencingEvent(errorCode, transition, geofenceList, 4);
            }
        }

        // Only error-free enter (1) and exit (2) events are acted on, and dwell is ignored. A null
        // event or an error clears locationUpdatesActive instead.
        if(event != null && event.errorCode == -1) {
            int transitionType = event.transitionType;
            if(transitionType == 1 || transitionType == 2) {
                // The cast assumes every triggering geofence is a RegionGeofence.
                for (RegionGeofence geofence : (List<RegionGeofence>) event.triggeringGeofences) {
                    if (geofence.getRequestId().equals("localRegion")) {
                        // Every localRegion transition is recorded, but the distance tag is sent
                        // only when online.
                        RegionManager.lastLocationState = transitionType;
                        if (!ResortApplication.offlineMode) {
                            PushManager.getInstance().sendBaseDistanceTag();
                        }
                    } else {
                        // The reminder shows only when the transition differs from the last
                        // baseRegion one. Two enters in a row remind once.
                        if (!geofence.getRequestId().equals("baseRegion") || RegionManager.lastRunCheckState == transitionType)
                            continue;

                        RegionManager.lastRunCheckState = transitionType;
                        RegionManager.showRunTrackReminder(RegionManager.getInstance());

                    }
                }
            }
            return;
        }
        RegionManager.locationUpdatesActive = false;
    }
}

/* Stand-in for Play services location's GeofencingEvent (see LocationServices, GeofencingClient): reads the intent the geofencing stand-in sends. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** Null for an intent that is not a geofencing event. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null)
            return null;
        int errorCode = intent.getIntExtra("gms_error_code", -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(GeofencingClient.EXTRA_GEOFENCE_IDS);
        if (ids == null && errorCode == -1)
            return null;
        List<Geofence> geofences = null;
        if (ids != null) {
            geofences = new ArrayList<>(ids.size());
            for (String id : ids)
                geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return new GeofencingEvent(errorCode, intent.getIntExtra(GeofencingClient.EXTRA_TRANSITION, -1), geofences);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}

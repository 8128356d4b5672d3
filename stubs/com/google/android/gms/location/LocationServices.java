/*
 * Stand-in for Google Play services location (play-services-location, not served). Fused location
 * and geofencing hand on to the framework LocationManager: FusedLocationProviderClient registers a
 * framework listener, and GeofencingClient watches framework fixes itself and sends the app's
 * PendingIntent on each enter or exit. Under Robolectric a run feeds them through the shadow
 * LocationManager (simulateLocation).
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }
}

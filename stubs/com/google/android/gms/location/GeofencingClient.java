/*
 * Stand-in for Play services location's GeofencingClient (see LocationServices). It listens to the
 * framework LocationManager (GPS and network providers) and, for every fix, checks each geofence
 * circle; entering or leaving one (and the initial trigger on the first fix) sends the app's
 * PendingIntent with the transition and the geofence ids, which GeofencingEvent reads.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every raw fix from either provider is checked alone, with no fusing of sources as in Play
 * services, so a single coarse network fix can report a crossing.
 */
public class GeofencingClient {
    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_list";

    private final Context context;
    private final LocationManager locationManager;
    private final Map<PendingIntent, LocationListener> watchers = new HashMap<>();

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        // Drops every geofence added earlier with this PendingIntent, while Play services keeps
        // them and replaces only those with a matching request id.
        removeGeofences(pendingIntent);
        final List<Geofence> geofences = request.getGeofences();
        final int initialTrigger = request.getInitialTrigger();
        // null = no fix seen yet, then whether each geofence holds the last fix
        final Boolean[] inside = new Boolean[geofences.size()];
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                ArrayList<String> entered = new ArrayList<>(), exited = new ArrayList<>();
                for (int i = 0; i < geofences.size(); i++) {
                    Geofence g = geofences.get(i);
                    float[] distance = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.getLatitude(), g.getLongitude(), distance);
                    boolean now = distance[0] <= g.getRadius();
                    // Dwell is never reported, neither as an initial trigger nor as a transition,
                    // whereas Play services sends it after the loitering delay.
                    boolean report = inside[i] == null
                            ? (initialTrigger & (now ? GeofencingRequest.INITIAL_TRIGGER_ENTER : GeofencingRequest.INITIAL_TRIGGER_EXIT)) != 0
                            : inside[i] != now;
                    inside[i] = now;
                    if (report && (g.getTransitionTypes() & (now ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT)) != 0)
                        (now ? entered : exited).add(g.getRequestId());
                }
                send(pendingIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered);
                send(pendingIntent, Geofence.GEOFENCE_TRANSITION_EXIT, exited);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            locationManager.removeUpdates(listener);
            return Tasks.forException(e);
        }
        watchers.put(pendingIntent, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        LocationListener listener = watchers.remove(pendingIntent);
        if (listener != null)
            locationManager.removeUpdates(listener);
        return Tasks.forResult(null);
    }

    private void send(PendingIntent pendingIntent, int transition, ArrayList<String> ids) {
        if (ids.isEmpty())
            return;
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(EXTRA_GEOFENCE_IDS, ids);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            removeGeofences(pendingIntent);
        }
    }
}

package app.lifts;

import android.location.Location;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

/**
 * Regular location updates, used while geofencing is not available: decides from each fix whether
 * the user is within the local push radius of the resort (lastLocationState 1, else 2) and within
 * 200 m of the base area (lastRunCheckState), as the two geofences would.
 */
public final class RegionLocationCallback extends LocationCallback {
    public final RegionManager manager;

    public RegionLocationCallback(RegionManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLocationResult(LocationResult result) {
        Location location = result.getLastLocation();
        if (location == null)
            return;
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), manager.latitude, manager.longitude, distance);
        // seconds, read by RTLocationWorker
        AppPrefs.prefs.edit().putLong("lastRegionTime", System.currentTimeMillis() / 1000L).apply();
        int state = distance[0] <= manager.localRadius ? 1 : 2;
        if (state != RegionManager.lastLocationState) {
            RegionManager.lastLocationState = state;
            if (!ResortApplication.offlineMode)
                PushManager.getInstance().sendBaseDistanceTag();
        }
        int baseState = distance[0] <= 200.0f ? 1 : 2;
        if (baseState != RegionManager.lastRunCheckState) {
            RegionManager.lastRunCheckState = baseState;
            RegionManager.checkRunTracking(manager);
        }
    }
}

/*
 * Receives the result of a geofence registration. On success it marks updates active, removes the
 * manager's fused location updates and drops their request. On failure it clears the flag and asks
 * the manager to start fused location updates instead, logging the error.
 */
package app.lifts;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class RegionCallback implements OnFailureListener, OnSuccessListener
{
    public final RegionManager manager;

    //==========================================================================================================================
    public RegionCallback(RegionManager manager)
    {
        this.manager = manager;
    }

    //==========================================================================================================================
    @Override
    public void onFailure(Exception e)
    {
        // Cleared first because requestLocationUpdates only acts while the flag is false.
        RegionManager.locationUpdatesActive = false;
        manager.requestLocationUpdates();
        Log.d("RTRegionManager", e.toString());
    }

    //==========================================================================================================================
    @Override
    public void onSuccess(Object obj)
    {
        RegionManager.locationUpdatesActive = true;
        manager.fusedLocationClient.removeLocationUpdates(manager.locationListener);
        manager.locationRequest = null;
    }
}

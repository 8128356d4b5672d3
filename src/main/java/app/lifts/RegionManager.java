/*
 * Watches the user's position relative to the resort, whose coordinates come from resortData. The
 * constructor builds a geofence request around that point and a broadcast PendingIntent for its
 * events, and schedules a periodic background worker. addGeofences registers the request when
 * background location is granted, with RegionCallback handling the result. Without that
 * permission, or after a failed registration, requestLocationUpdates asks the fused provider for
 * position updates instead. The static locationUpdatesActive flag, shared with RegionCallback,
 * stops the two paths from running together; getInstance creates one shared instance on first use.
 */
package app.lifts;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.WorkSource;

import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.welriria.app.RegionManager$RegionReceiver;
import com.welriria.core.RTLocationWorker;

import app.touch.Dispatcher2;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

public final class RegionManager
{
    /**
     * True once a geofence registration has been sent or has succeeded; while it is true,
     * requestLocationUpdates does nothing and addGeofences does not register again.
     */
    public static boolean locationUpdatesActive;
    /**
     * checkRunTracking acts only when this equals 1; it starts at -1.
     */
    public static int lastRunCheckState = -1;
    public static int lastLocationState = -1;
    public static RegionManager instance;

    public final float localRadius;
    public final double latitude, longitude;
    public final GeofencingClient geofencingClient;
    public final RegionLocationCallback locationListener;
    public final PendingIntent geofencePendingIntent;
    public final FusedLocationProviderClient fusedLocationClient;
    public final GeofencingRequest geofenceRequest;

    /**
     * Non-null while fused updates are requested through this manager; RegionCallback.onSuccess
     * clears it after removing them, so a later call can build a new request.
     */
    public LocationRequest locationRequest;

    //==========================================================================================================================
    public RegionManager()
    {
        localRadius = ResortApplication.dataStore.resortData.getFloat("localPushRadius");
        locationListener = new RegionLocationCallback(this);

        double lon = longitude = Double.parseDouble(ResortApplication.dataStore.resortData.getString("longitude"));
        double lat = latitude = Double.parseDouble(ResortApplication.dataStore.resortData.getString("latitude"));

        geofencingClient = LocationServices.getGeofencingClient(ResortApplication.appContext);

        // Always part of the request: the configured radius around the resort, with events allowed
        // to arrive up to an hour late.
        Geofence localRegion = new Geofence.Builder()
                .setRequestId("localRegion")
                .setCircularRegion(lat, lon, localRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(3600000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        // A 200 metre region at the same centre with one-minute responsiveness, added only when
        // the tracking popup is enabled.
        Geofence baseRegion = new Geofence.Builder()
                .setRequestId("baseRegion")
                .setCircularRegion(lat, lon, 200.0f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setNotificationResponsiveness(60000)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();

        ArrayList<Geofence> regions = new ArrayList<Geofence>();

        regions.add(localRegion);

        if(ResortApplication.trackPopupEnabled)
        {
            regions.add(baseRegion);
        }

        // localRegion is always in the list, so this check passes for every request built here.
        Preconditions.checkArgument(!regions.isEmpty(), "No geofence has been added to this request.");

        // Initial trigger 3 reports entering or leaving for the position at registration.
        GeofencingRequest request = new GeofencingRequest.Builder().setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT).addGeofences(regions).build();
        geofenceRequest = request;

        Intent regionIntent = new Intent(ResortApplication.appContext, RegionManager$RegionReceiver.class);
        // From Android 12 a PendingIntent must state whether it is mutable; this one is mutable so
        // Play services can add the geofence event to the intent. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses a single intent for every registration.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
        {
            geofencePendingIntent = PendingIntent.getBroadcast(ResortApplication.appContext, 0, regionIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else geofencePendingIntent = PendingIntent.getBroadcast(ResortApplication.appContext, 0, regionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(ResortApplication.appContext);

        //schedule the hourly background location worker
        if(ResortApplication.workerDisabled == false)
        {
            Constraints periodicConstraint = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            int days = 1;

            PeriodicWorkRequest.Builder builder3 = new PeriodicWorkRequest.Builder(RTLocationWorker.class, days, TimeUnit.HOURS).setConstraints(periodicConstraint);
            builder3.addTag("requestTag");

            PeriodicWorkRequest periodicWork = builder3.build();

            // KEEP leaves a worker already scheduled under this name untouched, so building the
            // manager again does not restart its schedule; the work runs only while a network is
            // connected.
            WorkManager.getInstance(ResortApplication.appContext).enqueueUniquePeriodicWork("foregroundLocation", ExistingPeriodicWorkPolicy.KEEP, periodicWork);
        }
    }

    //==========================================================================================================================
    public static void checkRunTracking(RegionManager manager)
    {
        // Runs only when the popup is enabled outside the summer season, lastRunCheckState is 1,
        // and DataUtils.isStillValid says the runTrackCheck date stored in AppPrefs is no longer
        // valid.
        if(ResortApplication.trackPopupEnabled && !ResortApplication.dataStore.summerSeason)
        {
            if(lastRunCheckState == 1)
            {
                if(DataUtils.isStillValid(null, AppPrefs.getDate("runTrackCheck")) == false)
                {
                    // In the foreground the tracking prompt is shown. In the background a
                    // notification is shown, but only if location is available.
                    if(ResortApplication.foreground)
                    {
                        ResortApplication.currentActivity.promptTracking();
                    }
                    else if(LocationTracker.getInstance().checkLocationAvailable(0, false))
                    {
                        Dispatcher2.getInstance();
                        Notification n = Dispatcher2.buildTrackingNotification("At Base Area", "At Base Area", 4, "Time to start tracking your runs!");
                        Dispatcher2.getChannelHelper().notify(4, n);
                    }

                    // The date is stamped even when the app was in the background without location
                    // and nothing was shown, so the next attempt waits until the date expires
                    // again.
                    AppPrefs.putDate("runTrackCheck", new Date());
                }
            }
        }
    }

    //==========================================================================================================================
    public static RegionManager getInstance()
    {
        // Created on the first call and reused afterwards; building it also schedules the
        // background worker.
        if(RegionManager.instance == null)
            RegionManager.instance = new RegionManager();

        return RegionManager.instance;
    }

    //==========================================================================================================================
    public final void requestLocationUpdates()
    {
        //locationRequest might be null, so rebuild if required

        if(locationUpdatesActive == false)
        {
            // Requests updates only when fine location is granted and no request is already
            // active. Updates arrive every minute on the main looper and go to locationListener.
            if(ContextCompat.checkSelfPermission(ResortApplication.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
               locationRequest == null)
            {
                long intervalMillis = 60000; //must be in millis
                int priority = 102;

                locationRequest = new LocationRequest.Builder(priority, intervalMillis).build();

                fusedLocationClient.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper());
            }
        }
    }

    //==========================================================================================================================
    public final void addGeofences()
    {
        // Geofences need background location because their events arrive while the app is not in
        // front. Without that permission, or once a registration has been made, this falls back to
        // requestLocationUpdates, which returns at once while the flag is set.
        if(ContextCompat.checkSelfPermission(ResortApplication.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED &&
           locationUpdatesActive == false)
        {
            // Separate RegionCallback instances handle success and failure; on failure the flag is
            // cleared and fused updates start.
            geofencingClient.addGeofences(geofenceRequest, geofencePendingIntent)
                    .addOnSuccessListener(new RegionCallback(this))
                    .addOnFailureListener(new RegionCallback(this));

            //set immediately, so a second attempt isn't made
            locationUpdatesActive = true;
        }
        else requestLocationUpdates();
    }
}

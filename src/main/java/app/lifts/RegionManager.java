package app.lifts;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.WorkSource;

import com.google.android.gms.internal.location.zzbi;
import com.google.android.gms.internal.location.zzct;
import com.google.android.gms.internal.location.zzek;
import com.google.android.gms.location.LocationRequest;
import com.welriria.app.RegionManager$RegionReceiver;
import com.welriria.core.RTLocationWorker;

import app.touch.Dispatcher2;
import F.a_2;
import F6.l_2;
import k2.A_2;
import k2.B_2;
import k2.C_2;
import k2.D_2;
import k2.d_2;
import k2.j_2;
import q3.i;
import q3.k_2;
import u2.e_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.concurrent.TimeUnit;

public final class RegionManager
{
    public static boolean locationUpdatesActive;
    public static int lastRunCheckState = -1;
    public static int lastLocationState = -1;
    public static RegionManager instance;

    public final float localRadius;
    public final zzct geofencingClient;
    public final RegionLocationCallback locationListener;
    public final PendingIntent geofencePendingIntent;
    public final zzbi fusedLocationClient;
    public final k_2 geofenceRequest;

    public LocationRequest locationRequest;

    //==========================================================================================================================
    public RegionManager()
    {
        localRadius = AppState.dataStore.settings.getFloat("localPushRadius");
        locationListener = new RegionLocationCallback(this);

        // The latitude and longitude settings must be numeric strings, or construction throws.
        double lon = Double.parseDouble(AppState.dataStore.settings.getString("longitude"));
        double lat = Double.parseDouble(AppState.dataStore.settings.getString("latitude"));

        geofencingClient = new zzct(AppState.appContext);

        i builder = new i();
        builder.a = "localRegion";
        builder.b(lat, lon, localRadius);
        builder.b = -1L;
        builder.g = 3600000;

        zzek localRegion = builder.a();

        i builder2 = new i();
        builder2.a = "baseRegion";
        builder2.b(lat, lon, 200.0f);
        builder2.b = -1L;
        builder2.g = 60000;

        zzek baseRegion = builder2.a();

        ArrayList<zzek> regions = new ArrayList<zzek>();

        // The local region is always added, so the list is never empty and the check below always
        // passes.
        regions.add(localRegion);

        // The base region, with a fixed radius of 200, is watched only while run tracking is on.
        if(AppState.trackingEnabled)
        {
            regions.add(baseRegion);
        }

        com.google.android.gms.common.internal.I.a("No geofence has been added to this request.", !regions.isEmpty());

        k_2 request = new k_2(3, null, new ArrayList(regions));
        geofenceRequest = request;

        Intent regionIntent = new Intent(AppState.appContext, RegionManager$RegionReceiver.class);
        // On Android 12 and later a PendingIntent must state its mutability. It is mutable here so
        // that geofence events can be filled into the intent.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
        {
            geofencePendingIntent = PendingIntent.getBroadcast(AppState.appContext, 0, regionIntent, PendingIntent.FLAG_MUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else geofencePendingIntent = PendingIntent.getBroadcast(AppState.appContext, 0, regionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        fusedLocationClient = new zzbi(AppState.appContext);

        //schedule the hourly background location worker
        if(AppState.workerDisabled == false)
        {
            e_2 networkConstraint = new e_2(null);
            int days = 1;

            d_2 periodicConstraint = new d_2(networkConstraint, 2, false, false, false, false, -1L, -1L, l_2.V(new LinkedHashSet()));

            // The periodic worker repeats every 1 unit of TimeUnit.HOURS, despite the name days.
            D_2 builder3 = (A_2) new A_2(RTLocationWorker.class, days, TimeUnit.HOURS).e(periodicConstraint);
            builder3.d.add("requestTag");

            B_2 periodicWork = (B_2)builder3.a();

            // The work is registered under the unique name "foregroundLocation".
            C_2.c(AppState.appContext).b(periodicWork, "foregroundLocation", j_2.KEEP);
        }
    }

    //==========================================================================================================================
    public static void checkRunTracking(RegionManager manager)
    {
        // The prompt depends on tracking being enabled, the data store not being ready, and the
        // last run check state being 1.
        if(AppState.trackingEnabled && !AppState.dataStore.ready)
        {
            if(lastRunCheckState == 1)
            {
                if(DataUtils.areEqual(null, AppPrefs.get("runTrackCheck")) == false)
                {
                    // In the foreground the current screen is dismissed. In the background a
                    // notification is shown, but only if location is available.
                    if(AppState.isForeground)
                    {
                        AppState.currentScreen.dismiss();
                    }
                    else if(LocationTracker.getInstance().checkLocationAvailable(0, false))
                    {
                        Dispatcher2.getInstance();
                        Notification n = Dispatcher2.buildTrackingNotification("At Base Area", "At Base Area", 4, "Time to start tracking your runs!");
                        Dispatcher2.getChannelHelper().show(4, n);
                    }

                    // Stamps the time of this prompt, after either path.
                    AppPrefs.put("runTrackCheck", new Date());
                }
            }
        }
    }

    //==========================================================================================================================
    public static RegionManager getInstance()
    {
        // Created on first use; the constructor registers geofence settings and schedules the
        // worker.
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
            // Needs fine location permission. A non-null locationRequest means updates are already
            // registered, so repeated calls do not register twice.
            if(a_2.checkSelfPermission(AppState.appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
               locationRequest == null)
            {
                // 60000 ms is an interval of one minute.
                long intervalMillis = 60000; //must be in millis
                int priority = 102;
                int minWarps = 0;

                locationRequest = new LocationRequest(priority, intervalMillis, intervalMillis,
                                                      Math.max(0, intervalMillis),
                                                      Long.MAX_VALUE,
                                                      Long.MAX_VALUE,
                                                      Integer.MAX_VALUE,
                                                      100, true,
                                                      intervalMillis,
                                                      0,
                                                      minWarps,
                                                      false,
                                                      new WorkSource(null), null);

                // Location callbacks arrive on the main thread.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationListener, Looper.getMainLooper());
            }
        }
    }

    //==========================================================================================================================
    public final void addGeofences()
    {
        // Geofencing needs background location permission. Without it, or with geofencing already
        // active, this falls through to regular updates, which do nothing while the flag is set.
        if(a_2.checkSelfPermission(AppState.appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED &&
           locationUpdatesActive == false)
        {
            // The same callback class handles both results. Failure clears the flag and falls back
            // to regular updates.
            geofencingClient.addGeofences(geofenceRequest, geofencePendingIntent)
                    .addOnSuccessListener(new RegionCallback(this))
                    .addOnFailureListener(new RegionCallback(this));

            //set immediately, so a second attempt isn't made
            locationUpdatesActive = true;
        }
        else requestLocationUpdates();
    }
}

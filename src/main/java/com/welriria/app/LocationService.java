/*
 * Runs location tracking as a started Android service. Each start command registers the shared
 * LocationTracker for GPS updates. When the tracker's mode asks for it, the command also starts a
 * repeating tick task and moves the service to the foreground with a tracking notification.
 * onCreate sets the update thresholds that onStartCommand later passes to the location manager.
 * onDestroy undoes both the registration and the timer. Clients can't bind to the service; it is
 * only started.
 */
package com.welriria.app;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.Timer;

import app.lifts.LocationTracker;
import app.lifts.ServiceTickTask;
import app.touch.Dispatcher2;

public class LocationService extends Service {

    public final Handler mainHandler;
    /**
     * Both thresholds stay zero until onCreate sets them to 500 ms and 20 m, the minimum time and
     * distance between GPS updates.
     */
    public int minTimeMs;
    public int minDistanceMeters;
    /**
     * Created on the first start command that needs ticking; later starts reuse the same timer.
     */
    public Timer timer;

    public LocationService() {
        minTimeMs = 0;
        minDistanceMeters = 0;
        mainHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        minTimeMs = 500;
        minDistanceMeters = 20;
    }

    @Override
    public final void onDestroy() {
        // Unregisters the same tracker instance that onStartCommand registered, then stops any
        // pending ticks.
        LocationTracker.getInstance().locationManager.removeUpdates(LocationTracker.getInstance());
        Timer timer = this.timer;
        if(timer != null)
            timer.cancel();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The service is already in the foreground with the location type, so the registration and
        // timer from an earlier start are left as they are.
        if(getForegroundServiceType() == ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            return START_STICKY;

        LocationTracker.getInstance().locationManager.requestLocationUpdates("gps", minTimeMs, minDistanceMeters, LocationTracker.getInstance());
        // 3 << 2 is 12, so this block runs when the mode has the 4 bit or the 8 bit set.
        if((LocationTracker.getInstance().trackingMode & 3 << 2) != 0) {
            Timer timer = this.timer;
            if(timer == null) {
                this.timer = new Timer();
                // Stamped as now just before scheduling; the first tick comes 10 s later and then
                // every 10 s.
                LocationTracker.getInstance().lastFixTime = System.currentTimeMillis();
                ServiceTickTask task = new ServiceTickTask(this);
                this.timer.schedule(task, 10000L, 10000L);
            }

            Dispatcher2 dispatcherStatic = Dispatcher2.getInstance();
            dispatcherStatic.getClass();
            // The notification is shown under id 1, the id passed to startForeground below.
            Notification notification = Dispatcher2.buildTrackingNotification("", "The app is actively using your location", 1, "");
            if(Build.VERSION.SDK_INT >= 34) {
                startForeground(1, notification, 8);
            } else {
                startForeground(1, notification, 8);
            }
        }

        return START_STICKY;
    }
}

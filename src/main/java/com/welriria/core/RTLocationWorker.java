/*
 * Background worker that acts only when background location permission is denied. If the last
 * region time is also unset or over a day old, it sets the region location state to 2 and, unless
 * offline, sends the base distance tag. It returns success in every case.
 */
package com.welriria.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.lifts.AppPrefs;
import app.lifts.PushManager;
import app.lifts.RegionManager;
import app.lifts.ResortApplication;

public class RTLocationWorker extends Worker
{
  public RTLocationWorker(final Context context,
      final WorkerParameters params)
  {
    super(context, params);
  }

  @Override
  public final ListenableWorker.Result doWork()
  {
    final String resortPackage = ResortApplication.resourcePackage;
    Log.d("RTLocationWorker", "++++Background Update: " + resortPackage);

    int permissionStatus = ContextCompat.checkSelfPermission(ResortApplication.appContext, 
      "android.permission.ACCESS_BACKGROUND_LOCATION");
    if(permissionStatus == PackageManager.PERMISSION_DENIED) 
    {
      long lastReset = AppPrefs.prefs.getLong("lastRegionTime", 0L);
      // One day in seconds; lastRegionTime is stored in seconds, so the sum is scaled to
      // milliseconds for the comparison.
      final long ageLimit = 86400L;
      if (lastReset == 0 || (System.currentTimeMillis() > (lastReset + ageLimit) * 1000))
      {
        RegionManager.lastLocationState = 2;
        if (!ResortApplication.offlineMode)
          PushManager.getInstance().sendBaseDistanceTag();
      }
    }
    return ListenableWorker.Result.success();
  }
}

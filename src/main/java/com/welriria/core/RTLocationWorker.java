package com.welriria.core;

import F.a_2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import k2.q;
import k2.r_2;

import app.lifts.AppPrefs;
import lifts.PushManager;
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
  public final r_2 doWork()
  {
    final String resortPackage = ResortApplication.resourcePackage;
    Log.d("RTLocationWorker", "++++Background Update: " + resortPackage);

    int permissionStatus = a_2.checkSelfPermission(ResortApplication.appContext, 
      "android.permission.ACCESS_BACKGROUND_LOCATION");
    // Acts only when background location permission is denied.
    if(permissionStatus == PackageManager.PERMISSION_DENIED) 
    {
      long lastReset = AppPrefs.getLong("lastRegionTime");
      // One day in seconds. lastRegionTime is in seconds, so the sum is multiplied by 1000 to
      // compare with milliseconds. A stored 0 always passes.
      final long ageLimit = 86400L;
      if (lastReset == 0 || (System.currentTimeMillis() > (lastReset + ageLimit) * 1000))
      {
        RegionManager.lastLocationState = 2;
        if (!ResortApplication.offlineMode)
          PushManager.getInstance().sendBaseDistanceTag();
      }
    }
    return new q();
  }
}

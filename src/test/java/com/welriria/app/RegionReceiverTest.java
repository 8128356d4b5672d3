package com.welriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import androidx.appcompat.app.AlertDialog;

import app.lifts.LocationTracker;
import app.lifts.PushManager;
import app.lifts.RegionManager;
import app.lifts.TrackingRun;

import com.pushwoosh.tags.TagsBundle;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;

/** The resort's geofences: arriving at the base area in winter offers tracking; the distance tag for pushes follows the local region. */
@RunWith(RobolectricTestRunner.class)
public class RegionReceiverTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   private static int baseDistanceTag() throws InterruptedException {
      TagsBundle[] tags = new TagsBundle[1];
      PushManager.getInstance().pushwoosh.getTags(result -> tags[0] = result.getData());
      StartApp.settle(200);
      return tags[0].getInt("basedistance", -9);
   }

   private static void at(double latitude, double longitude) throws InterruptedException {
      LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
      shadowOf(manager).simulateLocation(TrackingRun.fix(latitude, longitude, 1720, System.currentTimeMillis()));
      StartApp.settle(500);
   }

   @Test
   public void arrivingAtTheBaseAreaOffersTrackingAndLeavingTheResortSetsTheDistanceTag() throws Exception {
      MasterViewController activity = TrackingRun.startInWinter(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
      assertTrue("geofences registered at the start", RegionManager.locationUpdatesActive);
      // in the village, by the resort's base point
      at(-36.4059, 148.4118);
      assertEquals(1, RegionManager.lastLocationState);
      assertEquals(0, baseDistanceTag());
      String texts = TrackingRun.texts(activity);
      assertTrue(texts, texts.contains("You seem to be at Perisher\nWould you like to track your runs?"));
      TrackingRun.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      assertEquals(4, LocationTracker.getInstance().trackingMode & 4);
      TrackingRun.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      LocationTracker.getInstance().updateTrackingMode(20);

      // Jindabyne, 30 km away: outside the resort's 15 km
      at(-36.4167, 148.6233);
      assertEquals(2, RegionManager.lastLocationState);
      assertEquals(1, baseDistanceTag());
   }
}

/*
 * Moves a simulated device near the resort's base point and then 30 km away, checking the state
 * RegionManager records, the basedistance push tag and the tracking prompt. Location and
 * background location are both granted before the winter launch, and geofences are expected to be
 * registered at start.
 */
package com.welriria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import androidx.appcompat.app.AlertDialog;

import app.lifts.LocationTracker;
import app.lifts.RegionManager;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resort's geofences: arriving at the base area in winter offers tracking; the distance tag for pushes follows the local region. */
@RunWith(RobolectricTestRunner.class)
public class RegionReceiverTest {
   @Test
   public void arrivingAtTheBaseAreaOffersTrackingAndLeavingTheResortSetsTheDistanceTag() throws Exception {
      Skier.allowLocation();
      // Background location is granted before launch, ahead of the check that geofences are
      // active.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
      MasterViewController activity = StartApp.launchInWinter();
      assertTrue("geofences registered at the start", RegionManager.locationUpdatesActive);
      // in the village, by the resort's base point
      Skier.at(-36.4059, 148.4118);
      // Near the base point the recorded state is 1 and the tag 0; after the move 30 km away both
      // change, to 2 and 1.
      assertEquals(1, RegionManager.lastLocationState);
      assertEquals(0, StartApp.pushTag("basedistance"));
      String texts = StartApp.screenTexts(activity);
      assertTrue(texts, texts.contains("You seem to be at Perisher\nWould you like to track your runs?"));
      // Only the bit worth 4 in the tracking mode is checked after the positive button; the other
      // bits are masked off.
      StartApp.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      assertEquals(4, LocationTracker.getInstance().trackingMode & 4);
      StartApp.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      LocationTracker.getInstance().updateTrackingMode(20);

      // Jindabyne, 30 km away: outside the resort's 15 km
      Skier.at(-36.4167, 148.6233);
      // The state and tag are read straight after Skier.at, so the region change is handled before
      // it returns.
      assertEquals(2, RegionManager.lastLocationState);
      assertEquals(1, StartApp.pushTag("basedistance"));
   }
}

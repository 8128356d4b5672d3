/*
 * Robolectric tests that feed LocationTracker synthetic GPS fixes and check its reactions. The
 * first test checks which fixes enter trackPath, that the day's log is built from 25 points, and
 * that tracking mode 20 saves the day's track file. The second test checks that a stale last fix
 * on a service tick, or a low battery broadcast, drops tracking mode to 0 and shows an alert. Both
 * tests first call startTracking, which must grant location before launching and must confirm the
 * TrackingAlert before any fix is fed.
 */
package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Location;

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.LocationService;

import java.io.File;
import java.util.Date;

import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What tracking records (accurate fixes on the resort's maps, inside its altitudes, one per place) and when it stops by itself. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
   /**
    * Wraps Skier.fix at a fixed longitude and replaces its 5 m accuracy, so that each fix can
    * carry its own accuracy.
    */
   private static Location fix(double latitude, double altitude, float accuracy, long time) {
      Location location = Skier.fix(latitude, 148.4150, altitude, time);
      location.setAccuracy(accuracy);
      return location;
   }

   /**
    * Mode 4 raises the TrackingAlert, and the 300 ms settle lets that dialog appear before its
    * positive button is pressed.
    */
   private static MasterViewController startTracking() throws Exception {
      Skier.allowLocation();
      MasterViewController activity = StartApp.launch();
      LocationTracker tracker = LocationTracker.getInstance();
      tracker.updateTrackingMode(4);
      StartApp.settle(300);
      StartApp.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      return activity;
   }

   @Test
   public void onlyAccurateFixesOnTheMapsInsideTheAltitudesAreRecorded() throws Exception {
      startTracking();
      LocationTracker tracker = LocationTracker.getInstance();
      // Starting ten minutes back keeps every fix in the past: the last one is at now + 5000 + 24
      // × 5000 = now + 125 s.
      long now = System.currentTimeMillis() - 600_000;
      tracker.onLocationChanged(fix(-36.4075, 2000, 35, now));        // 35 m accuracy
      tracker.onLocationChanged(fix(-36.4075, 2150, 5, now + 1000));   // above the ceiling (2100 m)
      tracker.onLocationChanged(fix(-36.4075, 1550, 5, now + 2000));   // below the floor (1600 m)
      tracker.onLocationChanged(fix(-36.4600, 2000, 5, now + 3000));   // south of every map
      // Each of the four fixes above is rejected for one reason, so none of them adds a point.
      assertEquals(0, tracker.trackPath.items.size());
      tracker.onLocationChanged(fix(-36.4075, 2000, 5, now + 4000));
      tracker.onLocationChanged(fix(-36.4075, 2000, 5, now + 5000));   // the same place again
      // The repeated fix at the same position is recorded only once.
      assertEquals(1, tracker.trackPath.items.size());
      // Adds 24 points, each 0.0003° of latitude (about 33 m) further north and 6 m lower, ending
      // at 1856 m, above the 1600 m floor; trackPath then holds 25 points.
      for (int i = 1; i < 25; i++) {
         tracker.onLocationChanged(fix(-36.4075 + i * 0.0003, 2000 - i * 6, 5, now + 5000 + i * 5000));
      }
      // every 25 points the day's log is made
      StartApp.settle(300);
      Dictionary log = TrackLogManager.INSTANCE.getLatestLog();
      assertEquals(25, ((model.JsonArray) log.get("logPoints")).items.size());

      // stopping saves the day's track
      tracker.updateTrackingMode(20);
      // Only the name is passed on; the File builds the name of today's log from the same
      // logFileName.
      File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), TrackLogManager.logFileName(new Date()));
      assertEquals(25, TrackLogManager.loadTrackPoints(saved.getName()).items.size());
   }

   @Test
   public void trackingIsSuspendedWhenStandingStillAndStoppedOnALowBattery() throws Exception {
      MasterViewController activity = startTracking();
      LocationTracker tracker = LocationTracker.getInstance();
      // The tick below is run directly on this service instead of waiting 10 s for it.
      LocationService service = StartApp.startedLocationService();
      // the last fix is 31 min old; the service's 10 s tick notices it (setting: after 30 min)
      tracker.onLocationChanged(fix(-36.4075, 2000, 5, System.currentTimeMillis() - 31 * 60_000));
      new ServiceTickTask(service).run();
      StartApp.settle(300);
      String texts = StartApp.screenTexts(activity);
      assertTrue(texts, texts.contains("Tracking was suspended at") && texts.contains("You had not moved in 30 min"));
      assertEquals(0, tracker.trackingMode);
      // The first press resumes tracking at mode 4; the second closes the "Tracking is Active"
      // alert, so the next alert to appear is the battery one.
      StartApp.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);   // Resume
      assertEquals(4, tracker.trackingMode);
      StartApp.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);   // Tracking is Active

      // on battery at 8 %: below the 10 % of the settings
      Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0).putExtra("level", 8).putExtra("scale", 100);
      // plugged 0 means running on battery; level 8 on a scale of 100 gives 8 %.
      RuntimeEnvironment.getApplication().sendBroadcast(battery);
      StartApp.settle(300);
      texts = StartApp.screenTexts(activity);
      assertTrue(texts, texts.contains("Tracking was stopped at") && texts.contains("Battery level is below 10%"));
      assertEquals(0, tracker.trackingMode);
   }
}

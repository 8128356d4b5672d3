package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import app.lifts.LocationTracker;
import app.lifts.TrackLogManager;
import app.lifts.TrackingRun;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import java.io.File;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** My Tracks: the tracking switch records the day's log, which the page lists with its stats; saved logs are listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TrackViewControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   private static TrackViewController openMyTracks(MasterViewController activity) throws Exception {
      StartApp.openPage(activity, "TrackViewController");
      // first visit: keep the logs on this device
      TrackingRun.press(activity, "DriveAlert", AlertDialog.BUTTON_NEGATIVE);
      return (TrackViewController) activity.fragmentManager.findFragmentById(R.id.screen);
   }

   /** The texts of the page scrolled to its end (the logs) or its start (today and the season). */
   private static String texts(MasterViewController activity, TrackViewController page, boolean end) throws Exception {
      page.recyclerView.scrollToPosition(end ? page.rootAdapter.getItemCount() - 1 : 0);
      StartApp.settle(300);
      return TrackingRun.texts(activity);
   }

   @Test
   public void aWalkTrackedWithTheSwitchBecomesTodaysLog() throws Exception {
      MasterViewController activity = TrackingRun.start();
      TrackViewController page = openMyTracks(activity);
      DayLogCardHolder card = (DayLogCardHolder) page.viewForSectionRow(new IndexPath(0, 1));
      TrackingRun.tap(card.trackSwitch);
      // the tracking settings' default: suspended after 30 min without moving
      String alert = TrackingRun.texts(activity);
      assertTrue(alert, alert.contains("Tracking is Active") && alert.contains("more than 30 min"));
      TrackingRun.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      TrackingRun.startLocationService();

      // from the top of Village 8 Express down to the village, 40 fixes 5 s apart
      TrackingRun.move(-36.4075, 148.4150, 2020, -36.3958, 148.4111, 1708, 40, System.currentTimeMillis() - 200_000, 5000);
      card = (DayLogCardHolder) page.viewForSectionRow(new IndexPath(0, 1));
      TrackingRun.tap(card.trackSwitch);
      assertEquals(0, LocationTracker.getInstance().trackingMode & 4);

      String texts = TrackingRun.texts(activity);
      assertTrue(texts, texts.contains("Start Tracking\nDistance\n1.4 km\nTracks\n1 tracks"));
      assertTrue(new File(activity.getFilesDir(), TrackLogManager.logFileName(new Date())).isFile());
      texts = texts(activity, page, true);
      assertTrue(texts, texts.contains("Today:  1 track\nDistance: 1.4 km\nTime: 0 hr 3 min"));

      // the tips row opens the summer tracking tips
      page.recyclerView.scrollToPosition(page.rootAdapter.toFlatPosition(new IndexPath(0, 3)));
      StartApp.settle(300);
      TrackingRun.tap(page.viewForSectionRow(new IndexPath(0, 3)).itemView);
      WebViewController tips = (WebViewController) activity.fragmentManager.findFragmentByTag("trackingTips");
      assertEquals("file:///android_asset/help/Logging_summer_strava.html", tips.getArguments().getString(WebViewController.kURL));
   }

   @Test
   public void logsSavedBeforeTheStartAreListedAndOneIsDeletedBySwipe() throws Exception {
      long now = System.currentTimeMillis();
      double[][] walk = new double[30][];
      for (int i = 0; i < 30; i++) {
         walk[i] = new double[]{TrackingRun.pointTime(now - 3_600_000 + i * 6000L), -36.4075 + i * 0.0004, 148.4150 - i * 0.0001, 2020 - i * 10};
      }
      String name = TrackingRun.logName(new Date());
      File saved = TrackingRun.writeTrack(name, walk);
      MasterViewController activity = TrackingRun.start();
      TrackViewController page = openMyTracks(activity);

      String texts = texts(activity, page, true);
      assertTrue(texts, texts.contains("Today:  1 track\nDistance: 1.3 km\nTime: 0 hr 2 min"));
      texts = texts(activity, page, false);
      assertTrue(texts, texts.contains("Days\n1\nDistance\n1.3 km\n"));

      // swiping the row away asks first
      int logs = TrackViewController.sectionForOf(page, "track_logs");
      page.removeItemAt(new IndexPath(logs, 0));
      StartApp.settle(300);
      assertTrue(TrackingRun.texts(activity).contains("Really delete tracks for Today?"));
      TrackingRun.press(activity, "DeleteTracksAlert", AlertDialog.BUTTON_POSITIVE);
      assertFalse(saved.exists());
      assertEquals(0, TrackLogManager.INSTANCE.getLogs().items.size());
      texts = texts(activity, page, true);
      assertFalse(texts, texts.contains("Today:  1 track"));
      texts = texts(activity, page, false);
      assertTrue(texts, texts.contains("Days\n0\nDistance\n0.0 km\n"));
   }
}

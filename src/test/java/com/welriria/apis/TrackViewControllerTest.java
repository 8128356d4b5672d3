/*
 * Exercises My Tracks. The first test turns tracking on with the day card's switch, moves the
 * skier through the Skier helper and turns tracking off, then checks the card, the saved log file
 * and the list's totals. The second writes a log before launch and deletes it through removeItemAt
 * and its confirmation alert. The texts helper scrolls the list to one end before reading the
 * screen, since the day and season totals sit at the top and the logs at the bottom.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;

import app.lifts.LocationTracker;
import app.lifts.TrackLogManager;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Tracks: the tracking switch records the day's log, which the page lists with its stats; saved logs are listed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class TrackViewControllerTest {
   /** The texts of the page scrolled to its end (the logs) or its start (today and the season). */
   private static String texts(MasterViewController activity, TrackViewController page, boolean end) throws Exception {
      page.recyclerView.scrollToPosition(end ? page.rootAdapter.getItemCount() - 1 : 0);
      // Waits 300 ms after scrolling before the screen's texts are read.
      StartApp.settle(300);
      return StartApp.screenTexts(activity);
   }

   @Test
   public void aWalkTrackedWithTheSwitchBecomesTodaysLog() throws Exception {
      Skier.allowLocation();
      MasterViewController activity = StartApp.launch();
      TrackViewController page = StartApp.openMyTracks(activity);
      // Row 1 of section 0 is the day card with the tracking switch.
      DayLogCardHolder card = (DayLogCardHolder) page.viewForSectionRow(new IndexPath(0, 1));
      StartApp.tap(card.trackSwitch);
      // the tracking settings' default: suspended after 30 min without moving
      String alert = StartApp.alertTexts(activity, "TrackingAlert");
      assertTrue(alert, alert.contains("Tracking is Active") && alert.contains("more than 30 min"));
      StartApp.press(activity, "TrackingAlert", AlertDialog.BUTTON_POSITIVE);
      StartApp.startedLocationService();

      Skier.skiToTheVillage();
      card = (DayLogCardHolder) page.viewForSectionRow(new IndexPath(0, 1));
      StartApp.tap(card.trackSwitch);
      // The second tap on the switch turns tracking off, and afterwards the bit of value 4 in
      // trackingMode must be clear.
      assertEquals(0, LocationTracker.getInstance().trackingMode & 4);

      String texts = StartApp.screenTexts(activity);
      assertTrue(texts, texts.contains("Start Tracking\nDistance\n1.4 km\nTracks\n1 tracks"));
      // Today's log file is named by TrackLogManager.logFileName for the current date.
      assertTrue(new File(activity.getFilesDir(), TrackLogManager.logFileName(new Date())).isFile());
      texts = texts(activity, page, true);
      assertTrue(texts, texts.contains("Today:  1 track\nDistance: 1.4 km\nTime: 0 hr 3 min"));

      // the tips row opens the summer tracking tips
      page.recyclerView.scrollToPosition(page.rootAdapter.toFlatPosition(new IndexPath(0, 3)));
      StartApp.settle(300);
      // Row 3 of section 0 is the tips row; it is scrolled into view through its flat position
      // before the tap.
      StartApp.tap(page.viewForSectionRow(new IndexPath(0, 3)).itemView);
      WebViewController tips = (WebViewController) activity.fragmentManager.findFragmentByTag("trackingTips");
      // In summer the tips page is the summer tracking help asset.
      assertEquals("file:///android_asset/help/Logging_summer_3d_strava.html", tips.getArguments().getString(WebViewController.kURL));
   }

   @Test
   public void logsSavedBeforeTheStartAreListedAndOneIsDeletedBySwipe() throws Exception {
      // The log is written before launch and its file is kept, to check that the delete removes
      // it.
      File saved = Skier.writeTodaysWalk();
      MasterViewController activity = StartApp.launch();
      TrackViewController page = StartApp.openMyTracks(activity);

      String texts = texts(activity, page, true);
      assertTrue(texts, texts.contains("Today:  1 track\nDistance: 1.3 km\nTime: 0 hr 2 min"));
      texts = texts(activity, page, false);
      // The season totals at the top count one day of 1.3 km.
      assertTrue(texts, texts.contains("Days\n1\nDistance\n1.3 km\n"));
      // the best day's distance, as a distance
      assertTrue(texts, texts.contains("1.3 km on "));

      // swiping the row away asks first
      int logs = TrackViewController.sectionForOf(page, "track_logs");
      // Removing the row does not delete at once; the DeleteTracksAlert asks first.
      page.removeItemAt(new IndexPath(logs, 0));
      StartApp.settle(300);
      assertTrue(StartApp.alertTexts(activity, "DeleteTracksAlert").contains("Really delete tracks for Today?"));
      StartApp.press(activity, "DeleteTracksAlert", AlertDialog.BUTTON_POSITIVE);
      // Confirming deletes the file and empties TrackLogManager's list, and both totals fall back
      // to zero.
      assertFalse(saved.exists());
      assertEquals(0, TrackLogManager.INSTANCE.getLogs().items.size());
      texts = texts(activity, page, true);
      assertFalse(texts, texts.contains("Today:  1 track"));
      texts = texts(activity, page, false);
      assertTrue(texts, texts.contains("Days\n0\nDistance\n0.0 km\n"));
   }
}

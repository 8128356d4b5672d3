/*
 * Tests the trail map page under native graphics, so drawn pixels can be read back and checked by
 * colour. It covers the summer and winter tile sets, the position marker for a fix on the map and
 * one off it, and hiding groomed trails and closed lifts from the long-press panel. It also covers
 * tapping each lift, tracking from the map with replay and share, and the group settings entry.
 * Expected map points come from the data store's sampleGrid, the same projection from latitude and
 * longitude that the page uses.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import app.ResortReport;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LiftStatus;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import geo.Coordinate;
import mapviews.TileSource;
import model.Dictionary;
import model.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The trail map page: the season's tiled map, your position, trail and lift status, its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScrollViewControllerTest {
   @Test
   public void showsTheSeasonMapAndYourPositionOnItOrOffIt() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Trail Map");
      MapScrollViewController map = (MapScrollViewController) StartApp.top(activity);

      TileSource tiles = (TileSource) map.getMapView().getDrawable();
      assertEquals("map_summer", tiles.baseName);
      // The summer tile set reports an intrinsic size of 2048 by 1536 pixels.
      assertEquals(2048, tiles.getIntrinsicWidth());
      assertEquals(1536, tiles.getIntrinsicHeight());
      // one map: no map switch buttons
      assertEquals(View.GONE, map.bottomBar.getVisibility());

      // Location is allowed before the menu item, which then starts the location service.
      Skier.allowLocation();
      StartApp.menu(activity, R.id.myLocationItem);
      StartApp.startedLocationService();
      Skier.at(-36.4058, 148.4117);

      Coordinate here = new Coordinate();
      here.y = -36.4058;
      here.x = 148.4117;
      // The marker may sit up to half a pixel from the projected point.
      PointF expected = ResortApplication.dataStore.sampleGrid(here, 0);
      assertNotNull("no position marker", map.markerPoint);
      assertEquals(expected.x, map.markerPoint.x, 0.5f);
      assertEquals(expected.y, map.markerPoint.y, 0.5f);
      // Once the position is shown, the lowest bit of the tracking mode is set.
      assertTrue((LocationTracker.getInstance().trackingMode & 1) != 0);

      // asked again, a fix off the map (Sydney) shows where you are, and "Map" shows the place in Google Maps
      StartApp.menu(activity, R.id.myLocationItem);
      // This fix lies outside the map, so the page shows the bounds alert in place of a marker.
      Skier.at(-33.8600, 151.2000);
      String alert = StartApp.alertTexts(activity, "BoundsAlert");
      // The alert prints the coordinates with five decimal places.
      assertTrue(alert, alert.contains("Latitude: -33.86000\nLongitude: 151.20000"));
      // on a phone in German too
      Locale phone = Locale.getDefault();
      // A German locale uses a decimal comma, so this checks that the map link still uses points.
      // The finally block restores the locale so later tests keep the phone's default.
      Locale.setDefault(Locale.GERMANY);
      try {
         StartApp.press(activity, "BoundsAlert", AlertDialog.BUTTON_NEGATIVE);
      } finally {
         Locale.setDefault(phone);
      }
      // The query carries the fix with six decimal places, latitude first.
      assertEquals("https://www.google.com/maps/search/?api=1&query=-33.860000,151.200000", shadowOf(activity).getNextStartedActivity().getDataString());
   }

   @Test
   public void winterMapDrawsTrailAndLiftStatusThatThePanelSwitches() throws Exception {
      MasterViewController activity = StartApp.launchInWinter();
      StartApp.openPage(activity, "Trail Map");
      MapScrollViewController map = (MapScrollViewController) StartApp.top(activity);
      assertEquals("map_winter", ((TileSource) map.getMapView().getDrawable()).baseName);
      // Trail status has to be loaded from the server before the drawn colours mean anything.
      assertNotNull("trail status from the server", ResortReport.getInstance().updatedDate);

      // Front Valley (groomed and open in the feed) runs from {1228,896} to {1148,816}; the lift
      // Village 8 Express starts at {1011,799} (Lifts.plist)
      PointF trail = new PointF(1188, 856);
      PointF lift = new PointF(1011, 799);
      int trailBefore = StartApp.colorAt(map.getMapView(), trail);
      int liftBefore = StartApp.colorAt(map.getMapView(), lift);
      // White is taken as all three channels above 230.
      assertTrue("groomed trail drawn white", Color.red(trailBefore) > 230 && Color.green(trailBefore) > 230 && Color.blue(trailBefore) > 230);

      // A long press on the map opens the display panel as a popup.
      StartApp.holdMap(map.getMapView());
      PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      assertTrue(panel.isShowing());
      // Each click turns off the layer it names and stores that in the preferences checked below.
      StartApp.find(panel.getContentView(), "Groomed Trails").performClick();
      StartApp.find(panel.getContentView(), "Lift Status").performClick();
      StartApp.settle(300);

      assertFalse(AppPrefs.getBool("showGroomed"));
      assertFalse(AppPrefs.getBool("showClosedLifts"));
      int trailAfter = StartApp.colorAt(map.getMapView(), trail);
      assertFalse("groomed trail hidden", Color.red(trailAfter) > 230 && Color.green(trailAfter) > 230 && Color.blue(trailAfter) > 230);
      // With closed lifts hidden, the pixel at the lift's start changes.
      assertNotEquals("lift badge hidden", liftBefore, StartApp.colorAt(map.getMapView(), lift));
   }

   @Test
   public void tappingEachLiftOfTheWinterMapOpensItsReport() throws Exception {
      MasterViewController activity = StartApp.launchInWinter();
      StartApp.openPage(activity, "Trail Map");
      MapScrollViewController map = (MapScrollViewController) StartApp.top(activity);

      // each lift is drawn from its base (first coordinate) up to its top (last): tap its middle
      List<String> reports = new ArrayList<>();
      // Every lift in the status data is tapped in turn, and a miss records a "no report" entry
      // that names the lift.
      for (Object node : LiftStatus.getInstance().liftsData.list) {
         Dictionary lift = (Dictionary) node;
         JsonArray line = (JsonArray) lift.get("coordinates");
         PointF base = DataUtils.toPoint(line.get(0));
         PointF top = DataUtils.toPoint(line.get(line.list.size() - 1));
         PointF middle = new PointF((base.x + top.x) / 2, (base.y + top.y) / 2);
         // Zooms to the lift's middle first so the tap falls on the drawn line.
         map.getMapView().zoomToFraction(middle.x, middle.y);
         StartApp.tapMap(map.getMapView(), middle);
         AlertDialog report = StartApp.alert(activity, "LiftDetailAlert");
         reports.add(report == null ? lift.getString("name") + ": no report" : StartApp.texts(report.getWindow().getDecorView()).split("\n")[0]);
         // Each report is dismissed before the next tap so the next lookup cannot find the old
         // alert.
         if (report != null) {
            report.dismiss();
            StartApp.settle(300);
         }
      }
      // The titles are sorted because the lifts are tapped in data order, not by name.
      Collections.sort(reports);
      assertEquals(List.of("Blue Cow Express", "Front Valley Quad", "Guthega T-Bar", "Mt Perisher Triple", "Smiggins Double", "Village 8 Express"), reports);
   }

   @Test
   public void runsTrackedFromTheMapShowOnTheTrackMapToReplayAndShare() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Trail Map");
      Skier.allowLocation();
      // The first press starts tracking and reports it active, and the second press below suspends
      // it.
      StartApp.menu(activity, R.id.stopTracksItem);
      assertTrue(StartApp.dialogTexts(), StartApp.dialogTexts().contains("Tracking is Active"));
      StartApp.closeDialogs();
      StartApp.startedLocationService();
      // from the top of Village 8 Express down to the village
      Skier.skiToTheVillage();
      StartApp.menu(activity, R.id.stopTracksItem);
      // The bit of value 4 in the tracking mode is clear once tracking is suspended.
      assertEquals(0, LocationTracker.getInstance().trackingMode & 4);
      assertTrue(StartApp.dialogTexts(), StartApp.dialogTexts().contains("Tracking is Suspended"));
      StartApp.closeDialogs();

      // The "2d" button of today's tracks opens them on the trail map.
      StartApp.tapTrackMap(StartApp.openMyTracks(activity), "2d");
      MapScrollViewController map = (MapScrollViewController) StartApp.top(activity);
      assertEquals("Today's Tracks", activity.getSupportActionBar().getTitle());
      // the walk's middle, drawn in the track colour over the map
      Coordinate middle = new Coordinate();
      middle.y = -36.40165;
      middle.x = 148.41305;
      PointF onMap = ResortApplication.dataStore.sampleGrid(middle, 0);
      map.getMapView().zoomToFraction(onMap.x, onMap.y);
      int track = StartApp.colorAt(map.getMapView(), onMap);
      // The track colour is taken as strong red and blue with little green.
      assertTrue(Integer.toHexString(track), Color.red(track) > 150 && Color.blue(track) > 100 && Color.green(track) < 100);

      StartApp.menu(activity, R.id.playTrackItem);
      // the screen draws the replay's steps for 4 s
      for (int frame = 0; frame < 20; frame++) {
         StartApp.colorAt(map.getMapView(), onMap);
         StartApp.settle(200);
      }
      assertTrue("replay moves along the track", map.replayTrackPoint > 1);

      // A copy of the matrix is kept so the map can be compared before and after the share.
      Matrix onScreen = new Matrix(map.getMapView().getImageMatrix());
      StartApp.menu(activity, R.id.shareMemosItem);
      assertEquals("the map stays where it was", onScreen, map.getMapView().getImageMatrix());
      // Sharing starts a chooser that wraps the send intent.
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, share.getAction());
      assertEquals("image/*", share.getType());
      // The share text starts with the number of tracks.
      assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("1 Tracks ("));
      Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals("content", image.getScheme());
   }

   @Test
   public void groupSettingsOpenFromTheMenu() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Trail Map");
      StartApp.menu(activity, R.id.groupSettingsItem);

      assertTrue(StartApp.top(activity) instanceof GroupsController);
      assertEquals("User & Group Settings", activity.getSupportActionBar().getTitle());
   }
}

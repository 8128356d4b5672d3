package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import app.ResortReport;
import app.lifts.AppPrefs;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import geo.Coordinate;
import mapviews.TileSource;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;

/** The trail map page: the season's tiled map, your position, trail and lift status, its menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapScrollViewControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @After
   public void endProcess() throws Exception {
      PageTaps.end();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   @Test
   public void showsTheSeasonMapAndYourPosition() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Trail Map");
      MapScrollViewController map = (MapScrollViewController) PageTaps.top(activity);

      TileSource tiles = (TileSource) map.getMapView().getDrawable();
      assertEquals("map_summer", tiles.baseName);
      assertEquals(2048, tiles.getIntrinsicWidth());
      assertEquals(1536, tiles.getIntrinsicHeight());
      // one map: no map switch buttons
      assertEquals(View.GONE, map.bottomBar.getVisibility());

      LocationManager gps = PageTaps.allowLocation(activity);
      PageTaps.menu(activity, R.id.myLocationItem);
      PageTaps.runStartedLocationService();
      PageTaps.fix(gps, -36.4058, 148.4117);

      Coordinate here = new Coordinate();
      here.y = -36.4058;
      here.x = 148.4117;
      PointF expected = ResortApplication.dataStore.sampleGrid(here, 0);
      assertNotNull("no position marker", map.markerPoint);
      assertEquals(expected.x, map.markerPoint.x, 0.5f);
      assertEquals(expected.y, map.markerPoint.y, 0.5f);
      assertTrue((LocationTracker.getInstance().trackingMode & 1) != 0);
   }

   @Test
   public void aFixOffTheMapShowsWhereYouAre() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Trail Map");
      LocationManager gps = PageTaps.allowLocation(activity);
      PageTaps.menu(activity, R.id.myLocationItem);
      PageTaps.runStartedLocationService();
      PageTaps.fix(gps, -33.8600, 151.2000);

      assertNotNull(activity.fragmentManager.findFragmentByTag("BoundsAlert"));
      String alert = PageTaps.dialogTexts();
      assertTrue(alert, alert.contains("Latitude: -33.86000\nLongitude: 151.20000"));
      // "Map" shows the place in Google Maps
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      PageTaps.settle(300);
      assertEquals("https://www.google.com/maps/search/?api=1&query=-33.860000,151.200000", shadowOf(activity).getNextStartedActivity().getDataString());
   }

   @Test
   public void winterMapDrawsTrailAndLiftStatusThatThePanelSwitches() throws Exception {
      MasterViewController activity = PageTaps.start(true);
      StartApp.openPage(activity, "Trail Map");
      MapScrollViewController map = (MapScrollViewController) PageTaps.top(activity);
      assertEquals("map_winter", ((TileSource) map.getMapView().getDrawable()).baseName);
      assertNotNull("trail status from the server", ResortReport.getInstance().updatedDate);

      // Front Valley (groomed and open in the feed) runs from {820,640} to {900,720}; the lift
      // Perisher Quad Express starts at {1037,737} (Lifts.plist)
      PointF trail = new PointF(860, 680);
      PointF lift = new PointF(1037, 737);
      int trailBefore = PageTaps.colorAt(map.getMapView(), trail);
      int liftBefore = PageTaps.colorAt(map.getMapView(), lift);
      assertTrue("groomed trail drawn white", Color.red(trailBefore) > 230 && Color.green(trailBefore) > 230 && Color.blue(trailBefore) > 230);

      PageTaps.holdMap(map.getMapView());
      PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      assertTrue(panel.isShowing());
      PageTaps.viewWithText(panel.getContentView(), "Groomed Trails").performClick();
      PageTaps.viewWithText(panel.getContentView(), "Lift Status").performClick();
      StartApp.settle(300);

      assertFalse(AppPrefs.getBool("showGroomed"));
      assertFalse(AppPrefs.getBool("showClosedLifts"));
      int trailAfter = PageTaps.colorAt(map.getMapView(), trail);
      assertFalse("groomed trail hidden", Color.red(trailAfter) > 230 && Color.green(trailAfter) > 230 && Color.blue(trailAfter) > 230);
      assertNotEquals("lift badge hidden", liftBefore, PageTaps.colorAt(map.getMapView(), lift));
   }

   @Test
   public void runsTrackedFromTheMapShowOnTheTrackMapToReplayAndShare() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Trail Map");
      LocationManager gps = PageTaps.allowLocation(activity);
      PageTaps.menu(activity, R.id.stopTracksItem);
      assertTrue(PageTaps.dialogTexts(), PageTaps.dialogTexts().contains("Tracking is Active"));
      PageTaps.closeDialogs();
      PageTaps.runStartedLocationService();
      // from the top of Village 8 Express down to the village
      PageTaps.walk(gps, -36.4075, 148.4150, 2020, -36.3958, 148.4111, 1708, 40, 5000);
      PageTaps.menu(activity, R.id.stopTracksItem);
      assertEquals(0, LocationTracker.getInstance().trackingMode & 4);
      assertTrue(PageTaps.dialogTexts(), PageTaps.dialogTexts().contains("Tracking is Suspended"));
      PageTaps.closeDialogs();

      StartApp.openPage(activity, "My Tracks");
      PageTaps.closeDialogs();
      TrackViewController tracks = (TrackViewController) PageTaps.top(activity);
      tracks.recyclerView.scrollToPosition(tracks.rootAdapter.getItemCount() - 1);
      PageTaps.settle(300);
      PageTaps.tapView(PageTaps.viewWithTag(tracks.getView(), "2d"));
      MapScrollViewController map = (MapScrollViewController) PageTaps.top(activity);
      assertEquals("Today's Tracks", activity.getSupportActionBar().getTitle());
      // the walk's middle, drawn in the track colour over the map
      Coordinate middle = new Coordinate();
      middle.y = -36.40165;
      middle.x = 148.41305;
      PointF onMap = ResortApplication.dataStore.sampleGrid(middle, 0);
      map.getMapView().zoomToFraction(onMap.x, onMap.y);
      int track = PageTaps.colorAt(map.getMapView(), onMap);
      assertTrue(Integer.toHexString(track), Color.red(track) > 150 && Color.blue(track) > 100 && Color.green(track) < 100);

      PageTaps.menu(activity, R.id.playTrackItem);
      // the screen draws the replay's steps for 4 s
      for (int frame = 0; frame < 20; frame++) {
         PageTaps.colorAt(map.getMapView(), onMap);
         PageTaps.settle(200);
      }
      assertTrue("replay moves along the track", map.replayTrackPoint > 1);

      PageTaps.menu(activity, R.id.shareMemosItem);
      Intent chooser = shadowOf(activity).getNextStartedActivity();
      Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, share.getAction());
      assertEquals("image/*", share.getType());
      assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("1 Tracks ("));
      Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
      assertEquals("content", image.getScheme());
   }

   @Test
   public void groupSettingsOpenFromTheMenu() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Trail Map");
      PageTaps.menu(activity, R.id.groupSettingsItem);

      assertTrue(PageTaps.top(activity) instanceof GroupsController);
      assertEquals("User & Group Settings", activity.getSupportActionBar().getTitle());
   }
}

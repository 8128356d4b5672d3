package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/** The water page (Water.plist): its list, the water map with its pins, a lake's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterViewControllerTest {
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
   public void listOpensTheMapWhosePinsOpenDetails() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Lakes & Rivers");
      WaterViewController water = (WaterViewController) PageTaps.top(activity);
      String rows = PageTaps.texts(water.getView());
      assertTrue(rows, rows.startsWith("Maps & Guides\nLakes & Rivers Map\nFishing Guide\nDriving Directions\nWater Safety\nLakes\nBlue Lake\n"));

      PageTaps.tapRow(water, 0, 0);
      WaterMapViewController map = (WaterMapViewController) PageTaps.top(activity);
      assertTrue(PageTaps.dialogTexts().contains("not intended for precise navigation"));
      PageTaps.closeDialogs();

      // Blue Lake's pin is at {600,1100}
      map.getMapView().zoomToFraction(600, 1100);
      PageTaps.tapMap(map.getMapView(), new PointF(600, 1100));
      WaterDetailViewController lake = (WaterDetailViewController) PageTaps.top(activity);
      assertEquals("Blue Lake", activity.getSupportActionBar().getTitle());
      String details = PageTaps.texts(lake.getView());
      assertTrue(details, details.contains("Access\nWalking track from Charlotte Pass"));
   }

   @Test
   public void aLakeShowsItsDetailsAndItsPlaceOnTheMap() throws Exception {
      MasterViewController activity = PageTaps.start(false);
      StartApp.openPage(activity, "Lakes & Rivers");
      WaterViewController water = (WaterViewController) PageTaps.top(activity);
      PageTaps.tapRow(water, 1, 1);
      WaterDetailViewController lake = (WaterDetailViewController) PageTaps.top(activity);
      assertEquals("Lake Jindabyne", activity.getSupportActionBar().getTitle());
      String details = PageTaps.texts(lake.getView());
      assertTrue(details, details.contains("Show on Map\n") && details.contains("Jindabyne foreshore, 33 km by road"));

      // listKeys: image, rect ("Show on Map"), access, depth, description
      PageTaps.tapRow(lake, 0, 1);
      WaterMapViewController map = (WaterMapViewController) PageTaps.top(activity);
      // centred on the lake's rect {{1700,1300},{40,40}}
      PointF centre = map.getMapView().toViewPoint(1700, 1300);
      assertEquals(map.getMapView().getWidth() / 2f, centre.x, 2f);
      assertEquals(map.getMapView().getHeight() / 2f, centre.y, 2f);
   }
}

/*
 * Drives the water page through the app's test helpers: it launches the main activity, opens the
 * page by its menu title, and casts whatever controller StartApp.top reports to the type each step
 * expects, so a wrong screen fails with a ClassCastException before any assertion. The first test
 * goes from the list to the map, then from a pin to its details. The second goes from a lake row
 * to its details, then from there to the map, and checks that the map is centred on the lake.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The water page (Water.plist): its list, the water map with its pins, a lake's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterViewControllerTest {
   @Test
   public void listOpensTheMapWhosePinsOpenDetails() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Lakes & Rivers");
      WaterViewController water = (WaterViewController) StartApp.top(activity);
      String rows = StartApp.texts(water.getView());
      // startsWith, not equals, so rows after the first lake do not affect the check; the section
      // headers "Maps & Guides" and "Lakes" appear in the same text as rows, so their order is
      // checked too.
      assertTrue(rows, rows.startsWith("Maps & Guides\nLakes & Rivers Map\nFishing Guide\nDriving Directions\nWater Safety\nLakes\nBlue Lake\n"));

      // Section 0, row 0 is the map row, the first entry under the first header in the text above.
      StartApp.tapRow(water, 0, 0);
      WaterMapViewController map = (WaterMapViewController) StartApp.top(activity);
      // Opening the map raises a dialog; its text is checked and it is closed before tapping, so
      // nothing stays over the map.
      assertTrue(StartApp.dialogTexts().contains("not intended for precise navigation"));
      StartApp.closeDialogs();

      // Blue Lake's pin is at {600,1100}
      map.getMapView().zoomToFraction(600, 1100);
      // The map is first zoomed at the pin's point, then the tap goes to that same point.
      StartApp.tapMap(map.getMapView(), new PointF(600, 1100));
      WaterDetailViewController lake = (WaterDetailViewController) StartApp.top(activity);
      // The lake's name is read from the action bar title, not from the detail view.
      assertEquals("Blue Lake", activity.getSupportActionBar().getTitle());
      String details = StartApp.texts(lake.getView());
      assertTrue(details, details.contains("Access\nWalking track from Charlotte Pass"));
   }

   @Test
   public void aLakeShowsItsDetailsAndItsPlaceOnTheMap() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "Lakes & Rivers");
      WaterViewController water = (WaterViewController) StartApp.top(activity);
      // Section 1, row 1 is the row after Blue Lake under "Lakes", so it opens the next lake's
      // details.
      StartApp.tapRow(water, 1, 1);
      WaterDetailViewController lake = (WaterDetailViewController) StartApp.top(activity);
      assertEquals("Lake Jindabyne", activity.getSupportActionBar().getTitle());
      String details = StartApp.texts(lake.getView());
      assertTrue(details, details.contains("Show on Map\n") && details.contains("Jindabyne foreshore, 33 km by road"));

      // listKeys: image, rect ("Show on Map"), access, depth, description
      StartApp.tapRow(lake, 0, 1);
      WaterMapViewController map = (WaterMapViewController) StartApp.top(activity);
      // centred on the lake's rect {{1700,1300},{40,40}}
      PointF centre = map.getMapView().toViewPoint(1700, 1300);
      // toViewPoint maps the rect's origin into view pixels; being within 2 px of the view's
      // middle on both axes shows the map is centred on it, e.g. a 1080-wide view needs centre.x
      // between 538 and 542.
      assertEquals(map.getMapView().getWidth() / 2f, centre.x, 2f);
      assertEquals(map.getMapView().getHeight() / 2f, centre.y, 2f);
   }
}

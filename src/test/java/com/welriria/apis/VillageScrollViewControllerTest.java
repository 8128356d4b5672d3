/*
 * Exercises the village map with Robolectric's native graphics mode. The test opens the map page,
 * reads the contacts placed on it as callouts, long-presses the map to get the tag filter popup,
 * and taps a callout's point to open its contact details. Callouts are read from the controller's
 * calloutList, each a map whose uDic entry is the contact's Dictionary, and both helpers walk that
 * list.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;

import app.lifts.AppPrefs;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import geo.LocationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The village map: the server's contacts as callouts, the tag filter panel, a callout's details. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VillageScrollViewControllerTest {
   private static List<String> calloutNames(VillageScrollViewController map) {
      List<String> names = new ArrayList<>();
      for (HashMap callout : map.calloutList) {
         names.add(((Dictionary) callout.get("uDic")).getString("name"));
      }
      // Names are sorted in natural order (a null comparator), so the checks do not depend on the
      // order in which the callouts were added.
      names.sort(null);
      return names;
   }

   @Test
   public void showsContactsFilteredByTagAndOpensTheirDetails() throws Exception {
      MasterViewController activity = StartApp.launch();
      // The map is opened, the app brought to the foreground, the page left with back and opened
      // again; the assertions run against this second instance.
      StartApp.openPage(activity, "Village Map");
      StartApp.foreground();
      activity.onBackPressed();
      StartApp.openPage(activity, "Village Map");
      VillageScrollViewController map = (VillageScrollViewController) StartApp.top(activity);
      assertEquals(List.of("Bullwheel Bar", "Guest Services", "Perisher Centre Food Court", "Ski School"), calloutNames(map));

      // Holding the map opens the filter panel as a popup window, found as the application's
      // latest popup.
      StartApp.holdMap(map.getMapView());
      PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      assertTrue(panel.isShowing());
      String buttons = StartApp.texts(panel.getContentView());
      assertTrue(buttons, buttons.contains("All\nNone\nDining\nServices\n"));
      StartApp.find(panel.getContentView(), "Dining").performClick();
      StartApp.settle(300);
      // Choosing Dining stores the tag in lower case and leaves only the dining callouts.
      assertEquals("dining", AppPrefs.getString("showContactsTag"));
      assertEquals(List.of("Bullwheel Bar", "Perisher Centre Food Court"), calloutNames(map));
      panel.dismiss();

      HashMap bar = map.locatableObjectForUser(contactNamed(map, "Bullwheel Bar"));
      // The tap point is the rect LocationData in the callout's uDic; tapping the map there opens
      // the contact's details.
      StartApp.tapMap(map.getMapView(), ((LocationData) ((Dictionary) bar.get("uDic")).get("rect")).point);
      ContactFragment details = (ContactFragment) StartApp.top(activity);
      assertEquals("Details", activity.getSupportActionBar().getTitle());
      String rows = StartApp.texts(details.getView());
      assertTrue(rows, rows.contains("Bullwheel Bar") && rows.contains("02 6459 4401") && rows.contains("bar@perisher.example"));
   }

   private static Dictionary contactNamed(VillageScrollViewController map, String name) {
      // Returns the first callout whose contact name matches exactly, or fails the test with the
      // missing name.
      for (HashMap callout : map.calloutList) {
         Dictionary contact = (Dictionary) callout.get("uDic");
         if (name.equals(contact.getString("name"))) {
            return contact;
         }
      }
      throw new AssertionError("no callout " + name);
   }
}

/*
 * Tests the home fragment, found by its "home" tag, in a launched app. One test checks that the
 * tiles are laid out and show feed data. Another taps tiles through tapTile, which climbs from a
 * title to its cell's button. A third rebuilds the tiles with setViews after changing the shared
 * NoticeManager and ConditionsData singletons, and checks which cells lead. The last takes the
 * network away and resumes, which must bring up the warning that data cannot be refreshed.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;
import com.welriria.cells.BannerCell;
import com.welriria.cells.BaseCell;
import com.welriria.cells.ConditionsCellC;
import com.welriria.cells.StyledCell;
import com.welriria.core.HomeView;

import app.lifts.ConditionsData;
import app.lifts.NoticeManager;

import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home page: its tiles with the server's data, what a tap on a tile or the notice button does, and the rules that prune it. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewControllerTest {
   private static HomeViewController home(MasterViewController activity) {
      return (HomeViewController) activity.fragmentManager.findFragmentByTag("home");
   }

   private static void tapTile(MasterViewController activity, String title) throws Exception {
      // StartApp.find returns the view showing the title, which may sit deep inside a tile.
      // Parents are climbed up to the enclosing BaseCell, whose button is the tap target.
      View cell = StartApp.find(home(activity).getView(), title);
      while (!(cell instanceof BaseCell)) {
         cell = (View) cell.getParent();
      }
      StartApp.tap(((BaseCell) cell).button);
   }

   @Test
   public void tilesShowTheFeedsAndOpenTheirPage() throws Exception {
      MasterViewController activity = StartApp.launch();
      HomeView homeView = home(activity).getView().findViewById(R.id.homeview);
      // More than five tiles must exist, and each must have been laid out with a width and height
      // above zero.
      assertTrue(homeView.getChildCount() > 5);
      for (int i = 0; i < homeView.getChildCount(); i++) {
         View tile = homeView.getChildAt(i);
         assertTrue("tile " + i + " has no size", tile.getWidth() > 0 && tile.getHeight() > 0);
      }
      String texts = StartApp.texts(homeView);
      // conditions feed, lift feed and the notice server's tile notice
      assertTrue(texts, texts.contains("Village: 14.0 °C\nWind: 25 km/h\nLifts open: 1/1"));
      assertTrue(texts, texts.contains("Snow Report\nFresh snow overnight."));

      tapTile(activity, "Lifts");
      assertEquals(LiftsViewController.class, StartApp.top(activity).getClass());
   }

   @Test
   public void emergencyAndWebTilesAndTheNoticeButton() throws Exception {
      MasterViewController activity = StartApp.launch();
      tapTile(activity, "Perisher Website");
      WebViewController web = (WebViewController) StartApp.top(activity);
      assertEquals("https://www.perisher.example/", web.getArguments().getString("url"));
      // Popping the web page returns to home before the next tile is looked up.
      activity.fragmentManager.popBackStack();
      StartApp.settle(500);

      tapTile(activity, "Emergency");
      assertNotNull("emergency alert", StartApp.alert(activity, "EmergencyAlert"));
      StartApp.alert(activity, "EmergencyAlert").dismiss();

      // the popup notice carries the server's image and no url: a tap shows its text
      View button = home(activity).getView().findViewById(R.id.homePopupButton);
      // The notice has an image and no URL, so tapping it shows the notice's title and text in a
      // WarnAlert instead of opening a page.
      assertEquals(View.VISIBLE, button.getVisibility());
      StartApp.tap(button.findViewById(R.id.homePopupImage));
      String texts = StartApp.alertTexts(activity, "WarnAlert");
      assertTrue(texts, texts.contains("Season Passes") && texts.contains("2027 season passes are on sale."));
   }

   @Test
   public void bannerAndAlertSectionsFollowTheNoticeAndTheSnowAlert() throws Exception {
      MasterViewController activity = StartApp.launch();
      HomeViewController home = home(activity);
      HomeView homeView = home.getView().findViewById(R.id.homeview);
      // With the server's tile notice in place, a banner is the first cell.
      assertTrue(homeView.getChildAt(0) instanceof BannerCell);

      // a tile notice past its end date drops the banner; a snow alert adds the alert section
      Dictionary tile = NoticeManager.getInstance().tileDictionary;
      // The notice is copied by writing it to XML and parsing it back, so the manager's own
      // dictionary is not changed. put, like setValue, takes the value first and the key second.
      Dictionary ended = (Dictionary) model.PlistParser.parse(new java.io.ByteArrayInputStream(tile.toXml().getBytes("UTF-8")));
      ended.put("2026-01-02T00:00:00+10:00", "endDate");
      NoticeManager.getInstance().tileDictionary = ended;
      ConditionsData.getInstance().alertMessage = "20 cm of new snow";
      // setViews rebuilds the tiles from the changed state. The ended notice drops the banner, and
      // the alert message adds a StyledCell as the second cell.
      home.setViews(home.getView());
      assertTrue(homeView.getChildAt(0) instanceof ConditionsCellC);
      assertTrue(homeView.getChildAt(1) instanceof StyledCell);

      ConditionsData.getInstance().alertMessage = null;
      // With the alert message cleared and the banner still gone, a StyledCell comes first.
      home.setViews(home.getView());
      assertTrue(homeView.getChildAt(0) instanceof StyledCell);
   }

   @Test
   public void offlineResumeWarnsThatDataCannotBeRefreshed() throws Exception {
      ActivityController<MasterViewController> controller = StartApp.start(null, false);
      ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
      // A null active network makes the app see no connection. The pause and resume after it run
      // the app's resume path in that offline state.
      shadowOf(connectivity).setActiveNetworkInfo(null);
      controller.pause().resume();
      StartApp.settle(300);
      String texts = StartApp.alertTexts(controller.get(), "ReachableAlert");
      assertTrue(texts, texts.contains("Unable to Refresh Data") && texts.contains("There is no internet connection"));
   }
}

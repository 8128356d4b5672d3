package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;

import com.welriria.activity.AppStart;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;
import com.welriria.cells.BannerCell;
import com.welriria.cells.BaseCell;
import com.welriria.cells.ConditionsCellC;
import com.welriria.cells.StyledCell;
import com.welriria.core.HomeView;

import app.home.AlertFragment;
import app.lifts.ConditionsData;
import app.lifts.NoticeManager;
import app.lifts.ResortApplication;

import model.Dictionary;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.LocalServer;

/** The home page: its tiles with the server's data, what a tap on a tile or the notice button does, and the rules that prune it. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   private static HomeViewController home(MasterViewController activity) {
      return (HomeViewController) activity.fragmentManager.findFragmentByTag("home");
   }

   private static void tapTile(MasterViewController activity, String title) throws Exception {
      View text = AppStart.find(home(activity).getView(), title);
      View cell = text;
      while (!(cell instanceof BaseCell)) {
         cell = (View) cell.getParent();
      }
      AppStart.tap(((BaseCell) cell).button);
   }

   @Test
   public void tilesShowTheFeedsAndOpenTheirPage() throws Exception {
      MasterViewController activity = AppStart.launch(true);
      HomeView homeView = home(activity).getView().findViewById(R.id.homeview);
      assertTrue(homeView.getChildCount() > 5);
      for (int i = 0; i < homeView.getChildCount(); i++) {
         View tile = homeView.getChildAt(i);
         assertTrue("tile " + i + " has no size", tile.getWidth() > 0 && tile.getHeight() > 0);
      }
      String texts = AppStart.texts(homeView);
      // conditions feed, lift feed and the notice server's tile notice
      assertTrue(texts, texts.contains("Village: 14.0 °C\nWind: 25 km/h\nLifts open: 1/1"));
      assertTrue(texts, texts.contains("Snow Report\nFresh snow overnight."));

      tapTile(activity, "Lifts");
      assertEquals(LiftsViewController.class, AppStart.top(activity).getClass());
   }

   @Test
   public void emergencyAndWebTilesAndTheNoticeButton() throws Exception {
      MasterViewController activity = AppStart.launch(false);
      tapTile(activity, "Perisher Website");
      WebViewController web = (WebViewController) AppStart.top(activity);
      assertEquals("https://www.perisher.example/", web.getArguments().getString("url"));
      activity.fragmentManager.popBackStack();
      StartApp.settle(500);

      tapTile(activity, "Emergency");
      assertNotNull("emergency alert", activity.fragmentManager.findFragmentByTag("EmergencyAlert"));
      ((AlertFragment) activity.fragmentManager.findFragmentByTag("EmergencyAlert")).alert.dismiss();

      // the popup notice carries the server's image and no url: a tap shows its text
      View button = home(activity).getView().findViewById(R.id.homePopupButton);
      assertEquals(View.VISIBLE, button.getVisibility());
      AppStart.tap(button.findViewById(R.id.homePopupImage));
      AlertFragment warn = (AlertFragment) activity.fragmentManager.findFragmentByTag("WarnAlert");
      String texts = AppStart.texts(warn.alert.getWindow().getDecorView());
      assertTrue(texts, texts.contains("Season Passes") && texts.contains("2027 season passes are on sale."));
   }

   @Test
   public void bannerAndAlertSectionsFollowTheNoticeAndTheSnowAlert() throws Exception {
      MasterViewController activity = AppStart.launch(false);
      HomeViewController home = home(activity);
      HomeView homeView = home.getView().findViewById(R.id.homeview);
      assertTrue(homeView.getChildAt(0) instanceof BannerCell);

      // a tile notice past its end date drops the banner; a snow alert adds the alert section
      Dictionary tile = NoticeManager.getInstance().tileDictionary;
      try {
         Dictionary ended = (Dictionary) model.PlistParser.parse(new java.io.ByteArrayInputStream(tile.toXml().getBytes("UTF-8")));
         ended.put("2026-01-02T00:00:00+10:00", "endDate");
         NoticeManager.getInstance().tileDictionary = ended;
         ConditionsData.getInstance().alertMessage = "20 cm of new snow";
         home.setViews(home.getView());
         assertTrue(homeView.getChildAt(0) instanceof ConditionsCellC);
         assertTrue(homeView.getChildAt(1) instanceof StyledCell);

         ConditionsData.getInstance().alertMessage = null;
         home.setViews(home.getView());
         assertTrue(homeView.getChildAt(0) instanceof StyledCell);
      } finally {
         NoticeManager.getInstance().tileDictionary = tile;
         ConditionsData.getInstance().alertMessage = null;
      }
   }

   @Test
   public void offlineResumeWarnsThatDataCannotBeRefreshed() throws Exception {
      ActivityController<MasterViewController> controller = AppStart.start(false);
      MasterViewController activity = controller.get();
      ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
      shadowOf(connectivity).setActiveNetworkInfo(null);
      controller.pause().resume();
      StartApp.settle(300);
      AlertFragment alert = (AlertFragment) activity.fragmentManager.findFragmentByTag("ReachableAlert");
      String texts = AppStart.texts(alert.alert.getWindow().getDecorView());
      assertTrue(texts, texts.contains("Unable to Refresh Data") && texts.contains("There is no internet connection"));
   }
}

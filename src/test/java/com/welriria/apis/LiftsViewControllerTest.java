package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welriria.activity.AppStart;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.home.AlertFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The lifts page: the lift feed by group, a lift's details, and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class LiftsViewControllerTest {
   private static LocalServer server;
   private static final List<String> requests = new CopyOnWriteArrayList<>();

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
      server.route("feeds.perisher.example/lifts/", call -> {
         requests.add(call.path);
         return null;
      });
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   @Test
   public void liftFeedByGroupWithDetailsAndRefresh() throws Exception {
      MasterViewController activity = AppStart.launch(false);
      StartApp.openPage(activity, "LiftsViewController");
      LiftsViewController page = (LiftsViewController) AppStart.top(activity);
      assertEquals("Perisher Valley\nVillage 8 Express\nOpen 8:30am–4:00pm\n", AppStart.tableTexts(page));

      // a tap on the lift shows its details
      AppStart.tapRow(page, 1);
      AlertFragment alert = (AlertFragment) activity.fragmentManager.findFragmentByTag("LiftDetailAlert");
      ListView rows = alert.alert.getListView();
      StringBuilder details = new StringBuilder();
      for (int i = 0; i < rows.getAdapter().getCount(); i++) {
         StartApp.printTexts(rows.getAdapter().getView(i, null, rows), details);
      }
      assertTrue(details.toString(), details.toString().contains("Status\nOpen\nHours\n8:30am–4:00pm\nVertical Rise\n320 m\nLength\n1,400 m\nType\nChairlift"));
      alert.alert.dismiss();

      requests.clear();
      shadowOf(activity).clickMenuItem(R.id.refreshItem);
      StartApp.settle(1500);
      assertEquals("[lifts/lifts_summer.json]", requests.toString());
   }
}

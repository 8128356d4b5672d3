/*
 * Opens the lifts page of a launched app and checks three things: the grouped list, the detail
 * alert of its only lift, and whether the refresh menu item fetches the lift feed again.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lifts page: the lift feed by group, a lift's details, and the refresh. */
@RunWith(RobolectricTestRunner.class)
public class LiftsViewControllerTest {
   @Test
   public void liftFeedByGroupWithDetailsAndRefresh() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "LiftsViewController");
      LiftsViewController page = (LiftsViewController) StartApp.top(activity);
      // Each view adds one line: the group heading, the lift name, then its hours.
      assertEquals("Perisher Valley\nVillage 8 Express\nOpen 8:30am–4:00pm\n", StartApp.listTexts(page));

      // a tap on the lift shows its details
      StartApp.tapRow(page, 1);
      // The alert's rows are views from its adapter, and each row's texts are appended in order.
      ListView rows = StartApp.alert(activity, "LiftDetailAlert").getListView();
      StringBuilder details = new StringBuilder();
      for (int i = 0; i < rows.getAdapter().getCount(); i++) {
         StartApp.printTexts(rows.getAdapter().getView(i, null, rows), details);
      }
      assertTrue(details.toString(), details.toString().contains("Status\nOpen\nHours\n8:30am–4:00pm\nVertical Rise\n320 m\nLength\n1,400 m\nType\nChairlift"));
      StartApp.alert(activity, "LiftDetailAlert").dismiss();

      // Only requests under the feed path are collected, and after the refresh exactly the summer
      // feed file is expected.
      List<String> requests = StartApp.requests("feeds.perisher.example/lifts/");
      shadowOf(activity).clickMenuItem(R.id.refreshItem);
      StartApp.settle(1500);
      assertEquals("[feeds.perisher.example/lifts/lifts_summer.json]", requests.toString());
   }
}

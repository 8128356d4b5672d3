/*
 * Tests the conditions page of a launched app. The first test joins the texts of the page's list
 * and checks values from the conditions, lift, trail and forecast feeds. It then scrolls through
 * the rows to collect the HTML that web view rows were given, and taps the last row, which is a
 * link. The second test triggers the refresh menu item, then checks two things: the request log
 * must show both feeds fetched again, and the spinner fragment must be shown during the load and
 * cleared after it.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import java.util.List;

import app.lifts.ResortApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The conditions page: the report of the conditions feed and the forecast, its refresh, and its links. */
@RunWith(RobolectricTestRunner.class)
public class ConditionsViewControllerTest {
   @Test
   public void reportShowsTheFeedsAndTheForecast() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "ConditionsViewController");
      ConditionsViewController page = (ConditionsViewController) StartApp.top(activity);
      // The texts of the page's rows, joined with newlines, so each label is directly followed by
      // its value.
      String texts = StartApp.listTexts(page);
      // conditions feed (temperature, wind, outlook text set), lift and trail feeds, forecast feed
      assertTrue(texts, texts.contains("Temperature\n14.0 °C\nWind\n25 km/h"));
      assertTrue(texts, texts.contains("1/1 open"));
      assertTrue(texts, texts.contains("Wednesday\nSunny\nMin:\n8.0 °C\nMax:\n21.0 °C"));
      assertTrue(texts, texts.contains("Sunday\nPartly cloudy"));
      assertTrue(texts, texts.contains("Mountain Outlook\nRoads\nOpen\nChains\nNot required\nUV index\n9 (very high)"));
      assertTrue(texts, texts.contains("Perisher Snow Report\nRoad Conditions"));

      // the report and bulletin rows show the feed's HTML
      RecyclerView list = page.getView().findViewById(R.id.tableView);
      StringBuilder html = new StringBuilder();
      for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
         // A RecyclerView binds a holder only for rows on screen, so each position is scrolled to
         // and settled before its holder is looked up.
         list.scrollToPosition(i);
         StartApp.settle(50);
         RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
         // Only TypedItemHolder rows wrap a WebView. The shadow gives the HTML last passed to
         // loadDataWithBaseURL.
         if (holder instanceof TypedItemHolder) {
            html.append(shadowOf((WebView) ((TypedItemHolder) holder).view).getLastLoadDataWithBaseURL().data);
         }
      }
      assertTrue(html.toString(), html.toString().contains("Mountain bike park and walking trails open."));
      assertTrue(html.toString(), html.toString().contains("<p class=\"bulletin\">Chairlift rides to the summit run daily.</p>"));

      // a link row opens its page
      StartApp.tapRow(page, list.getAdapter().getItemCount() - 1);
      // The last row of the list is a link. Its page is a WebViewController that receives the
      // target as the "url" argument.
      WebViewController web = (WebViewController) StartApp.top(activity);
      assertEquals("https://www.perisher.example/reports/roads.html", web.getArguments().getString("url"));
   }

   @Test
   public void refreshLoadsTheFeedsAgain() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "ConditionsViewController");
      // The log of requests to the feed host is taken before the refresh and checked only after it
      // has settled.
      List<String> requests = StartApp.requests("feeds.perisher.example/");
      shadowOf(activity).clickMenuItem(R.id.refreshCmd);
      // the spinner shows while the feeds load, and goes when the page is updated
      assertNotNull(ResortApplication.spinnerFragment);
      // While this wait runs, the feeds are fetched and the page is updated, which also clears the
      // spinner fragment.
      StartApp.settle(1500);
      assertTrue(requests.toString(), requests.contains("feeds.perisher.example/conditions/summer/snowreport12.xml"));
      assertTrue(requests.toString(), requests.contains("feeds.perisher.example/weather/forecast_summer.xml"));
      assertNull(ResortApplication.spinnerFragment);
   }
}

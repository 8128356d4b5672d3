package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welriria.activity.AppStart;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The events page: the event feed by month, an event's page and its link. */
@RunWith(RobolectricTestRunner.class)
public class EventViewControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   @Test
   public void eventsByMonthOpenTheirPageAndLink() throws Exception {
      MasterViewController activity = AppStart.launch(false);
      StartApp.openPage(activity, "EventViewController");
      EventViewController page = (EventViewController) AppStart.top(activity);
      assertEquals("January\nSat, Jan 9\nMountain Bike Enduro\n", AppStart.tableTexts(page));

      AppStart.tapRow(page, 1);
      EventsSection event = (EventsSection) AppStart.top(activity);
      assertEquals("Sat, Jan 9", event.getArguments().getString("pageTitle"));
      String texts = AppStart.tableTexts(event);
      assertTrue(texts, texts.startsWith("Mountain Bike Enduro\n"));

      AppStart.tapRow(event, 2);
      WebViewController web = (WebViewController) AppStart.top(activity);
      assertEquals("https://www.perisher.example/events/mountain-bike-enduro", web.getArguments().getString("url"));
   }
}

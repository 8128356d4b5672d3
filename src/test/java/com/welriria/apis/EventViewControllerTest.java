/*
 * Tests the events page of a launched app. The list groups the event feed by month. A tap on a
 * date row opens an EventsSection titled with that date, and a tap on that page's link row opens a
 * WebViewController with the event's URL.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The events page: the event feed by month, an event's page and its link. */
@RunWith(RobolectricTestRunner.class)
public class EventViewControllerTest {
   @Test
   public void eventsByMonthOpenTheirPageAndLink() throws Exception {
      MasterViewController activity = StartApp.launch();
      StartApp.openPage(activity, "EventViewController");
      EventViewController page = (EventViewController) StartApp.top(activity);
      // An exact match, so the feed must give one month holding one event: the month header, then
      // the date row, then the event name.
      assertEquals("January\nSat, Jan 9\nMountain Bike Enduro\n", StartApp.listTexts(page));

      // Row 0 is the month header, so row 1 is the first event's date row.
      StartApp.tapRow(page, 1);
      EventsSection event = (EventsSection) StartApp.top(activity);
      assertEquals("Sat, Jan 9", event.getArguments().getString("pageTitle"));
      String texts = StartApp.listTexts(event);
      assertTrue(texts, texts.startsWith("Mountain Bike Enduro\n"));

      // Row 2 of the event page is its link.
      StartApp.tapRow(event, 2);
      WebViewController web = (WebViewController) StartApp.top(activity);
      assertEquals("https://www.perisher.example/events/mountain-bike-enduro", web.getArguments().getString("url"));
   }
}

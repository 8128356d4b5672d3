/*
 * Robolectric tests of how EventLoader turns an event feed into dated sections for the events
 * page. Each test launches the app and routes the feed URL to a JSON body built with event and
 * with dates relative to now. It then refreshes the loader and counts title matches in
 * eventGroups. The checks cover a Today section placed first, month sections that list an event
 * once for each month it spans, and the omission of ended events and other sites. They also cover
 * an event with no end and one that starts on the 31st of a month.
 */
package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welriria.activity.StartApp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import model.Dictionary;
import model.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** How the event feed becomes the events page's sections: today, months, past events and other resorts. */
@RunWith(RobolectricTestRunner.class)
public class EventLoaderTest {
   /**
    * One feed entry, with dates written in the pattern yyyy-MM-dd'T'HH:mm:ss and no zone.
    */
   private static String event(String title, Date start, Date end) {
      SimpleDateFormat feedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      return "{\"StartDate\":\"" + feedDate.format(start) + "\",\"EndDate\":\"" + feedDate.format(end) + "\",\"Title\":\"" + title
            + "\",\"Link\":\"https://www.perisher.example/e\",\"Description\":\"d\",\"ImageLink\":\"/images/events/opening.png\"}";
   }

   /**
    * Returns a date that many days from now at the given hour and minute, with seconds zeroed and
    * milliseconds left as they are; for example, at(-5, 9, 0) is five days ago at 09:00.
    */
   private static Date at(int days, int hour, int minute) {
      Calendar cal = Calendar.getInstance();
      cal.add(Calendar.DAY_OF_MONTH, days);
      cal.set(Calendar.HOUR_OF_DAY, hour);
      cal.set(Calendar.MINUTE, minute);
      cal.set(Calendar.SECOND, 0);
      return cal.getTime();
   }

   /**
    * Counts the sections that contain the title at least once; the break keeps a section with
    * duplicate entries from counting twice.
    */
   private static int sectionsWith(EventLoader loader, String title) {
      int found = 0;
      for (Object group : loader.eventGroups.items) {
         for (Object e : ((JsonArray) ((Dictionary) group).get("events")).items) {
            if (title.equals(((Dictionary) e).getString("eventTitle"))) {
               found++;
               break;
            }
         }
      }
      return found;
   }

   @Test
   public void todayFirstThenMonthsWithoutPastEventsOrOtherResorts() throws Exception {
      // the feed's dates in the resort's zone, which the start makes the default
      StartApp.launch();
      Date longStart = at(2, 10, 0);
      Date longEnd = at(40, 16, 0);
      // Today Ride runs from 00:01 to 23:59 today, Gone ended three days ago, Elsewhere belongs to
      // another site, and Long Festival spans 38 days, so it crosses at least one month boundary.
      String eventFeed = "{\"events\":[{\"Site\":\"OTHER\",\"Events\":[" + event("Elsewhere", at(3, 9, 0), at(3, 12, 0)) + "]},"
            + "{\"Site\":\"PERISHER\",\"Events\":[" + event("Long Festival", longStart, longEnd) + ","
            + event("Gone", at(-5, 9, 0), at(-3, 12, 0)) + "," + event("Today Ride", at(0, 0, 1), at(0, 23, 59)) + "]}]}";
      StartApp.server().route("feeds.perisher.example/events/events_summer.json", call -> new LocalServer.Reply(200, "application/json", eventFeed));
      EventLoader loader = EventLoader.getInstance();
      // refresh(true) must return true; the 1500 ms settle lets the reply be parsed before the
      // sections are read.
      assertTrue(loader.refresh(true));
      StartApp.settle(1500);

      Dictionary first = (Dictionary) loader.eventGroups.get(0);
      assertEquals("Today", first.getString("sectionTitle"));
      assertEquals("Today Ride", ((Dictionary) ((JsonArray) first.get("events")).get(0)).getString("eventTitle"));
      assertEquals(1, loader.todayEvents.items.size());
      // and once under its month
      assertEquals(1, ((JsonArray) ((Dictionary) loader.eventGroups.get(1)).get("events")).items.stream()
            .filter(e -> "Today Ride".equals(((Dictionary) e).getString("eventTitle"))).count());
      assertEquals(0, sectionsWith(loader, "Gone"));
      assertEquals(0, sectionsWith(loader, "Elsewhere"));
      // an event is listed under every month it runs in, and dated from - to
      Calendar from = Calendar.getInstance();
      from.setTime(longStart);
      Calendar to = Calendar.getInstance();
      to.setTime(longEnd);
      // An inclusive month count across years; for example, from November (10) to January (0) of
      // the next year gives 1*12 + 0 - 10 + 1 = 3.
      int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH) + 1;
      assertEquals(months, sectionsWith(loader, "Long Festival"));
      for (Object group : loader.eventGroups.items) {
         for (Object e : ((JsonArray) ((Dictionary) group).get("events")).items) {
            if ("Long Festival".equals(((Dictionary) e).getString("eventTitle"))) {
               String shown = ((Dictionary) e).getString("eventDisplayDate");
               assertTrue(shown, shown.contains(" to "));
               // A multi-day entry shows a from-to display date and carries no eventStart key.
               assertFalse(((Dictionary) e).entries.containsKey("eventStart"));
            }
         }
      }
   }

   @Test
   public void anEventWithoutAnEndAndOneFromAMonthsLastDayAreListed() throws Exception {
      StartApp.launch();
      // the 31st of a month that a shorter month follows
      Calendar monthEnd = Calendar.getInstance();
      monthEnd.set(Calendar.HOUR_OF_DAY, 10);
      // Steps forward day by day to a 31st whose following month is shorter; July and December are
      // skipped because August and January also have 31 days.
      do {
         monthEnd.add(Calendar.DAY_OF_MONTH, 1);
      } while (monthEnd.get(Calendar.DAY_OF_MONTH) != 31 || monthEnd.get(Calendar.MONTH) == Calendar.JULY || monthEnd.get(Calendar.MONTH) == Calendar.DECEMBER);
      // Deletes the EndDate field, leaving an event that has only a start.
      String openDay = event("Open Day", at(3, 9, 0), at(3, 12, 0)).replaceFirst("\"EndDate\":\"[^\"]*\",", "");
      String eventFeed = "{\"events\":[{\"Site\":\"PERISHER\",\"Events\":[" + openDay + ","
            + event("Month End", monthEnd.getTime(), new Date(monthEnd.getTimeInMillis() + 32L * 86400000L)) + "]}]}";
      StartApp.server().route("feeds.perisher.example/events/events_summer.json", call -> new LocalServer.Reply(200, "application/json", eventFeed));
      EventLoader loader = EventLoader.getInstance();
      assertTrue(loader.refresh(true));
      StartApp.settle(1500);

      assertEquals(1, sectionsWith(loader, "Open Day"));
      // its month, the short month and the one after
      assertEquals(3, sectionsWith(loader, "Month End"));
   }
}

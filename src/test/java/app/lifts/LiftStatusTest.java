package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welriria.activity.StartApp;

import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import model.Dictionary;
import model.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** The resort's lift feed (status ids) merged into the bundled winter lift list: states, counts, groups, and a feed that fails. */
@RunWith(RobolectricTestRunner.class)
public class LiftStatusTest {
   private static String lift(int id, String name, int location, int statusId, String stamp) {
      return "{\"Name\":\"" + name + "\",\"Id\":" + id + ",\"LocationId\":" + location + ",\"Location\":\"x\",\"OpenTime\":\"8:30am\","
            + "\"CloseTime\":\"4:00pm\",\"TimeStamp\":\"" + stamp + "\",\"StatusId\":" + statusId + "}";
   }

   /** The winter lifts with this lift feed ("": HTTP 500), refreshed as the lifts page's refresh does it. */
   private static LiftStatus winterLifts(String liftFeed) throws Exception {
      StartApp.server().route("feeds.perisher.example/lifts/lifts.json", call -> liftFeed.isEmpty()
            ? new LocalServer.Reply(500, "text/plain", "down") : new LocalServer.Reply(200, "application/json", liftFeed));
      StartApp.launchInWinter();
      LiftStatus lifts = LiftStatus.getInstance();
      lifts.refresh(true);
      StartApp.settle(2000);
      return lifts;
   }

   @Test
   public void statusIdsBecomeLiftStatesAndCounts() throws Exception {
      // Guthega T-Bar (401) is not in the feed
      String liftFeed = "[" + lift(101, "Village 8 Express", 1, 1, "2026-12-16T07:45:00") + "," + lift(102, "Front Valley Quad", 1, 4, "2026-12-16T07:50:00")
            + "," + lift(103, "Mt Perisher Triple", 1, 2, "2026-12-16T07:40:00") + "," + lift(201, "Blue Cow Express", 2, 3, "2026-12-16T07:45:00")
            + "," + lift(301, "Smiggins Double", 3, 5, "2026-12-16T07:45:00") + "]";
      LiftStatus lifts = winterLifts(liftFeed);
      Map<String, Integer> states = new LinkedHashMap<>();
      for (Object o : lifts.liftsData.items) {
         Dictionary lift = (Dictionary) o;
         states.put(lift.getString("name"), lift.getInt("status"));
      }
      assertEquals(LiftStatus.LIFT_OPEN, (int) states.get("Village 8 Express"));
      assertEquals(LiftStatus.LIFT_DELAYED, (int) states.get("Front Valley Quad"));
      assertEquals(LiftStatus.LIFT_CLOSED, (int) states.get("Mt Perisher Triple"));
      assertEquals(LiftStatus.LIFT_STANDBY, (int) states.get("Blue Cow Express"));
      assertEquals(LiftStatus.LIFT_EXPECTED, (int) states.get("Smiggins Double"));
      assertEquals(LiftStatus.LIFT_UNKNOWN, (int) states.get("Guthega T-Bar"));
      // Perisher counts a delayed lift as open; a lift missing from the feed is not counted
      assertEquals("2", LiftStatus.statusSummary.toString());
      assertEquals(5, lifts.openLiftCount);
      // the newest time stamp of the feed dates the report
      assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse("2026-12-16T07:50:00"), lifts.parsedUpdate);
      // every lift is in its group
      assertEquals(3, ((JsonArray) ((Dictionary) lifts.liftGroups.get(0)).get("lifts")).items.size());
      assertEquals(1, ((JsonArray) ((Dictionary) lifts.liftGroups.get(3)).get("lifts")).items.size());
   }

   @Test
   public void aFailingFeedIsReportedAndRetriedNextTime() throws Exception {
      LiftStatus lifts = winterLifts("");
      assertEquals("Lift status information may be incomplete", ShadowToast.getTextOfLatestToast());
      assertEquals(0, lifts.lastRefresh.getTime());
      assertFalse(lifts.refreshing);
      // the next refresh, forced or not, asks again
      assertTrue(lifts.refresh(false));
   }
}

package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welriria.activity.StartApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import model.Dictionary;
import model.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/**
 * Trail status from made-up feeds (the server's two trail feeds replaced): the resort's vendor JSON
 * (theme 5, summer) and the app backend's trails (winter), merged with the bundled Trails plists.
 */
@RunWith(RobolectricTestRunner.class)
public class ResortReportTest {
   /** The trail report after the app started with this feed at that address (null: HTTP 500). */
   private static ResortReport refreshed(String hostAndPath, String feed, boolean winter) throws Exception {
      StartApp.server().route(hostAndPath, call -> feed == null ? new LocalServer.Reply(500, "text/plain", "down")
            : new LocalServer.Reply(200, "application/json", feed));
      if (winter) {
         StartApp.launchInWinter();
      } else {
         StartApp.launch();
      }
      ResortReport report = ResortReport.getInstance();
      report.refreshIfStale(true);
      StartApp.settle(1500);
      return report;
   }

   /** Group name -> its trails' names, in the order shown. */
   private static List<String> groups(ResortReport report) {
      List<String> shown = new ArrayList<>();
      for (Object item : report.groupList.items) {
         Dictionary group = (Dictionary) item;
         StringBuilder line = new StringBuilder(String.valueOf(group.getString("groupName"))).append(':');
         for (Object trail : ((JsonArray) group.get("groupTrails")).items) {
            line.append(' ').append(((Dictionary) trail).getString("name"));
         }
         shown.add(line.toString());
      }
      return shown;
   }

   private static Dictionary trail(ResortReport report, String name) {
      for (Object item : report.trailList.items) {
         if (name.equals(((Dictionary) item).getString("name"))) {
            return (Dictionary) item;
         }
      }
      throw new AssertionError("no trail " + name);
   }

   @Test
   public void vendorFeedIsMatchedToTheBundledTrailsGroupedAndCounted() throws Exception {
      ResortReport report = refreshed("feeds.perisher.example/trails/trails_summer.json", "["
            + "{\"LocationID\":1,\"Name\":\"HAPPY VALLEY\",\"RunStatus\":\"Closed\",\"Groomed\":\"NO\",\"Snowmaking\":\"NO\",\"LevelID\":1},"
            + "{\"LocationID\":1,\"Name\":\"Front Valley\",\"RunStatus\":\"Open\",\"Groomed\":\"YES\",\"Snowmaking\":\"YES\",\"LevelID\":3},"
            + "{\"LocationID\":2,\"Name\":\"Unlisted Run\",\"RunStatus\":\"Open\",\"Groomed\":\"YES\",\"Snowmaking\":\"NO\",\"LevelID\":5}]", false);

      assertEquals(1, report.openCount.longValue);
      assertEquals(1, report.groomedCount.longValue);
      // every trail of the feed counts towards the total, listed or not
      assertEquals(3, report.trailCount);
      // the bundled entry's keys win: its name, level and map path
      Dictionary happy = trail(report, "Happy Valley");
      assertEquals(2, happy.getInt("level"));
      assertTrue(happy.get("0+") != null);
      // LevelID 5 is a terrain park (level 9)
      assertEquals(9, trail(report, "Unlisted Run").getInt("level"));
      assertEquals(List.of("Perisher Valley: Front Valley Happy Valley", "Blue Cow:", "Smiggins:", "Guthega:"), groups(report));
      // the vendor feed has no time stamp
      assertNull(report.updatedDate);
   }

   @Test
   public void backendFeedBringsItsAreasAndTheLatestUpdate() throws Exception {
      ResortReport report = refreshed("api.slopeguide.example/api/v1/resorts/PERISHER/trails", "{\"trails\":["
            + "{\"name\":\"Front Valley\",\"status\":\"open\",\"conditions\":\"packed powder\",\"updated_at\":\"2026-07-15T08:15:00+10:00\",\"trail_difficulty\":{\"id\":3},\"trail_class\":{\"id\":1,\"name\":\"trail\"},\"resort_area_id\":\"7\",\"resort_area_name\":\"Front Side\"},"
            + "{\"name\":\"Kamikaze\",\"status\":\"closed\",\"conditions\":\"groomed\",\"updated_at\":\"2026-07-15T09:30:00+10:00\",\"trail_difficulty\":{\"id\":6},\"trail_class\":{\"id\":2,\"name\":\"park\"},\"resort_area_id\":\"3\",\"resort_area_name\":\"Back Side\"},"
            + "{\"name\":\"Olympic\",\"status\":\"open\",\"conditions\":\"groomed\",\"updated_at\":\"2026-07-15T07:00:00+10:00\",\"trail_difficulty\":{\"id\":4},\"resort_area_id\":\"7\",\"resort_area_name\":\"Front Side\"}],"
            + "\"resort_areas\":[{\"id\":\"7\",\"sort_order\":2},{\"id\":\"3\",\"sort_order\":1}]}", true);

      assertEquals(List.of("Back Side: Kamikaze", "Front Side: Front Valley Olympic"), groups(report));
      assertEquals("Packed powder", trail(report, "Front Valley").getString("comment"));
      assertEquals(2, report.openCount.longValue);
      // groomed counts only open trails: Olympic
      assertEquals(1, report.groomedCount.longValue);
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
      assertEquals("2026-07-15 09:30", format.format(report.updatedDate));
   }

   @Test
   public void aFeedThatFailsLeavesTheStatusIncompleteAndStale() throws Exception {
      ResortReport report = refreshed("feeds.perisher.example/trails/trails_summer.json", null, false);

      assertEquals("Trail status information may be incomplete", ShadowToast.getTextOfLatestToast());
      assertNull(report.openCount);
      // not stamped as fetched: the next look asks the feed again
      assertTrue(report.refreshIfStale(false));
   }
}

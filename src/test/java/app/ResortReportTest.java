package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welriria.apis.PageTaps;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import model.Dictionary;
import model.JsonArray;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/**
 * Trail status from made-up feeds (the server's data with its two trail feeds replaced): the
 * resort's vendor JSON (theme 5, summer) and the app backend's trails (winter), merged with the
 * bundled Trails plists.
 */
@RunWith(RobolectricTestRunner.class)
public class ResortReportTest {
   private static LocalServer server;
   private static File data;
   private static File vendorFeed;
   private static File backendFeed;
   private static final String VENDOR = "feeds.perisher.example/trails/trails_summer.json";
   private static final String BACKEND = "api.slopeguide.example/api/v1/resorts/PERISHER/trails_winter.json";

   /** The server's usual data, whose two trail feeds the tests replace. */
   @BeforeClass
   public static void startServer() throws Exception {
      data = Files.createTempDirectory("trail-feeds").toFile();
      Path from = LocalServer.defaultData().toPath();
      try (Stream<Path> files = Files.walk(from)) {
         for (Path file : (Iterable<Path>) files::iterator) {
            Path to = data.toPath().resolve(from.relativize(file).toString());
            if (Files.isDirectory(file)) {
               Files.createDirectories(to);
            } else {
               Files.copy(file, to);
            }
         }
      }
      vendorFeed = new File(data, VENDOR);
      backendFeed = new File(data, BACKEND);
      server = new LocalServer(0, data).start();
      System.setProperty("server.url", server.url());
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   @After
   public void restoreFeeds() throws Exception {
      Files.copy(new File(LocalServer.defaultData(), VENDOR).toPath(), vendorFeed.toPath(), StandardCopyOption.REPLACE_EXISTING);
      Files.copy(new File(LocalServer.defaultData(), BACKEND).toPath(), backendFeed.toPath(), StandardCopyOption.REPLACE_EXISTING);
      PageTaps.end();
   }

   private static void write(File file, String text) throws Exception {
      Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
   }

   private static ResortReport refreshed() throws Exception {
      ResortReport report = ResortReport.getInstance();
      PageTaps.settle(500);
      report.refreshIfStale(true);
      PageTaps.settle(1500);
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
      write(vendorFeed, "["
            + "{\"LocationID\":1,\"Name\":\"HAPPY VALLEY\",\"RunStatus\":\"Closed\",\"Groomed\":\"NO\",\"Snowmaking\":\"NO\",\"LevelID\":1},"
            + "{\"LocationID\":1,\"Name\":\"Front Valley\",\"RunStatus\":\"Open\",\"Groomed\":\"YES\",\"Snowmaking\":\"YES\",\"LevelID\":3},"
            + "{\"LocationID\":2,\"Name\":\"Unlisted Run\",\"RunStatus\":\"Open\",\"Groomed\":\"YES\",\"Snowmaking\":\"NO\",\"LevelID\":5}]");
      PageTaps.start(false);
      ResortReport report = refreshed();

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
      write(backendFeed, "{\"trails\":["
            + "{\"name\":\"Front Valley\",\"status\":\"open\",\"conditions\":\"packed powder\",\"updated_at\":\"2026-07-15T08:15:00+10:00\",\"trail_difficulty\":{\"id\":3},\"trail_class\":{\"id\":1,\"name\":\"trail\"},\"resort_area_id\":\"7\",\"resort_area_name\":\"Front Side\"},"
            + "{\"name\":\"Kamikaze\",\"status\":\"closed\",\"conditions\":\"groomed\",\"updated_at\":\"2026-07-15T09:30:00+10:00\",\"trail_difficulty\":{\"id\":6},\"trail_class\":{\"id\":2,\"name\":\"park\"},\"resort_area_id\":\"3\",\"resort_area_name\":\"Back Side\"},"
            + "{\"name\":\"Olympic\",\"status\":\"open\",\"conditions\":\"groomed\",\"updated_at\":\"2026-07-15T07:00:00+10:00\",\"trail_difficulty\":{\"id\":4},\"resort_area_id\":\"7\",\"resort_area_name\":\"Front Side\"}],"
            + "\"resort_areas\":[{\"id\":\"7\",\"sort_order\":2},{\"id\":\"3\",\"sort_order\":1}]}");
      PageTaps.start(true);
      ResortReport report = refreshed();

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
      vendorFeed.delete();
      PageTaps.start(false);
      ResortReport report = refreshed();

      assertEquals("Trail status information may be incomplete", ShadowToast.getTextOfLatestToast());
      assertNull(report.openCount);
      // not stamped as fetched: the next look asks the feed again
      assertTrue(report.refreshIfStale(false));
   }
}

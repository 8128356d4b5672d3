package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welriria.activity.AppStart;
import com.welriria.activity.StartApp;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import model.CellSize;
import model.Dictionary;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** A lift wait measured by the tracker is reported to the wait-time service, renewing a refused app token first. */
@RunWith(RobolectricTestRunner.class)
public class WaitTimeReporterTest {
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
   public void aWaitReachesTheServiceAfterTheTokenIsRenewed() throws Exception {
      AppStart.launch(false);
      AppPrefs.putString("appAuthToken", "expired-token");
      Dictionary dwell = new Dictionary();
      // seconds since 2001: seven minutes between boarding queue and exit
      dwell.put("dwellEnter", new CellSize(819000000.0));
      dwell.put("time_of_exit", new CellSize(819000420.0));
      dwell.put("lift_id", LiftStatus.getInstance().liftsData.get(0));
      dwell.put("confidence", new CellSize(100));
      WaitTimeReporter.INSTANCE.reportWaitTime(dwell);
      StartApp.settle(2000);
      assertNull("report still pending", WaitTimeReporter.INSTANCE.pendingReport);

      HttpURLConnection feed = (HttpURLConnection) new URL(System.getProperty("server.url")
            + "/api.slopeguide.example/api/v1/wait_times/feed?resort_identifier=PERISHER").openConnection();
      feed.setRequestProperty("Authorization", "Bearer " + AppPrefs.getString("appAuthToken"));
      try (InputStream in = feed.getInputStream()) {
         JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
         assertEquals("7", reply.getJSONObject("wait_times").getString("PER-101"));
      }
   }
}

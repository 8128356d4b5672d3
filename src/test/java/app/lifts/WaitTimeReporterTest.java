package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import model.CellSize;
import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A lift wait measured by the tracker is reported to the wait-time service, renewing a refused app token first. */
@RunWith(RobolectricTestRunner.class)
public class WaitTimeReporterTest {
   @Test
   public void aWaitReachesTheServiceAfterTheTokenIsRenewed() throws Exception {
      StartApp.launch();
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

      String feed = Skier.api("GET", "wait_times/feed?resort_identifier=PERISHER", AppPrefs.getString("appAuthToken"), null).getString("text");
      assertEquals("7", new org.json.JSONObject(feed).getJSONObject("wait_times").getString("PER-101"));
   }
}

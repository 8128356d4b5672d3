package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;

import model.Dictionary;
import model.ImageData;
import model.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Run detection: lift laps in winter, downhill pieces in summer, and what a run is cut to. */
@RunWith(RobolectricTestRunner.class)
public class TrackLogManagerTest {
   /** Recorded points from {time s since 2001, lat, lon, alt} rows. */
   private static JsonArray track(List<double[]> rows) {
      JsonArray track = new JsonArray();
      for (double[] p : rows) {
         ByteBuffer buffer = ByteBuffer.allocate(48);
         buffer.asDoubleBuffer().put(new double[]{p[0], p[1], p[2], p[3], 5, 4});
         track.add(new ImageData(buffer.array()));
      }
      return track;
   }

   private static double value(Dictionary run, String key) {
      return run.getDouble(key);
   }

   @Test
   public void inWinterEachLiftLapIsOneRunFromThatLift() throws Exception {
      StartApp.launchInWinter();
      long start = Skier.lastWinterDay().getTime();
      List<double[]> laps = new ArrayList<>(Arrays.asList(Skier.rideAndRun(start)));
      laps.addAll(Arrays.asList(Skier.rideAndRun(start + 600_000)));
      Dictionary log = TrackLogManager.INSTANCE.createLog(track(laps), Skier.logName(new Date(start)));

      JsonArray runs = (JsonArray) log.get("logRuns");
      assertEquals(2, runs.items.size());
      for (Object item : runs.items) {
         Dictionary run = (Dictionary) item;
         assertEquals("Village 8 Express", ((Dictionary) run.get("tracklift")).getString("name"));
         // from the top of the lift (2020 m) down to the base (1705 m)
         assertEquals(310, value(run, "trackDrop"), 10);
         assertTrue(value(run, "trackDuration") < 200);
      }
      assertEquals(value((Dictionary) runs.get(0), "trackDrop") + value((Dictionary) runs.get(1), "trackDrop"), log.getDouble("logDrop"), 1);
   }

   @Test
   public void inSummerATrackIsCutAtJumpsAndOnlyDescentsCount() throws Exception {
      StartApp.launch();
      double t = Skier.pointTime(System.currentTimeMillis() - 3_600_000);
      List<double[]> rows = new ArrayList<>();
      // 20 s standing at the top, then down 200 m in 30 fixes 6 s apart, then 60 s waiting at the bottom
      for (int i = 0; i < 3; i++) {
         rows.add(new double[]{t + i * 10, -36.4075, 148.4150, 2020});
      }
      t += 20;
      for (int i = 1; i <= 30; i++) {
         rows.add(new double[]{t + i * 6, -36.4075 + i * 0.0002, 148.4150, 2020 - i * 200.0 / 30});
      }
      t += 180;
      rows.add(new double[]{t + 60, -36.4075 + 30 * 0.0002, 148.4150, 1820});
      // a jump of 1 km (no fix in between), then a walk up the hill: no run
      for (int i = 1; i <= 10; i++) {
         rows.add(new double[]{t + 600 + i * 10, -36.3900, 148.4150 + i * 0.0002, 1800 + i * 5});
      }
      JsonArray runs = (JsonArray) TrackLogManager.INSTANCE.createLog(track(rows), Skier.logName(new Date())).get("logRuns");

      assertEquals(1, runs.items.size());
      Dictionary run = (Dictionary) runs.get(0);
      assertEquals(0, run.getInt("trackStartPoint"));
      assertEquals(33, run.getInt("trackEndPoint"));
      // the run's time starts at the fix before the first one 10 m below the top (the first step
      // down) and leaves out the wait at the bottom
      assertEquals(t - 180 + 6, value(run, "trackStartTime"), 0.001);
      assertEquals(174, value(run, "trackDuration"), 0.001);
      assertEquals(200, value(run, "trackDrop"), 0.001);
      // 30 steps of 22.2 m horizontally and 6.7 m down, 6 s each: 3.9 m/s
      assertEquals(3.87, value(run, "trackMaxSpeed"), 0.05);

      // too short to be a run
      assertNull(TrackLogManager.INSTANCE.createLog(track(rows.subList(3, 8)), Skier.logName(new Date())));
   }
}

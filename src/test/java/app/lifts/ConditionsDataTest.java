package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welriria.activity.StartApp;

import java.text.SimpleDateFormat;
import java.util.Date;

import model.Dictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** The rules of the conditions report: unit conversion and value formats, the snow alert trigger, and a feed that fails. */
@RunWith(RobolectricTestRunner.class)
public class ConditionsDataTest {
   /** The winter snow report the server answers: null serves the data file, "" answers HTTP 500. */
   private volatile String winterReport;

   /** The app started in winter, its snow report served from winterReport. */
   private void startInWinter() throws Exception {
      StartApp.server().route("feeds.perisher.example/conditions/snowreport12.xml", call -> {
         String report = winterReport;
         if (report == null) {
            return null;
         }
         return report.isEmpty() ? new LocalServer.Reply(500, "text/plain", "down") : new LocalServer.Reply(200, "text/xml", report);
      });
      StartApp.launchInWinter();
   }

   /** The conditions page's refresh with this report. */
   private ConditionsData refreshed(String report) throws Exception {
      winterReport = report;
      ConditionsData data = ConditionsData.getInstance();
      data.refresh(true);
      StartApp.settle(2000);
      return data;
   }

   private static String report(Date snowUpdated, int snow24) {
      return "<snowreport><last_updated>2026-12-16 07:30</last_updated><snow_updated>"
            + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(snowUpdated) + "</snow_updated><snow_24h>" + snow24
            + "</snow_24h><snow_depth>135</snow_depth><temp_village>-3</temp_village></snowreport>";
   }

   @Test
   public void temperaturesAndValuesFollowTheUnitsSetting() throws Exception {
      StartApp.launch();
      ConditionsData data = ConditionsData.getInstance();
      DataUtils.metric = true;
      ConditionsData.useSiUnits = false;
      assertEquals("100.0 °C", data.formatTemp("212", true));
      assertEquals("100 °C", data.formatTemp("212", false));
      DataUtils.metric = false;
      ConditionsData.useSiUnits = true;
      assertEquals("212 °F", data.formatTemp("100", true));
      assertEquals("", data.formatTemp("", true));
      // a range of snow keeps one unit
      DataUtils.metric = true;
      assertEquals("10-20 cm", ConditionsData.formatSnowRange("10-20"));
      // a text value gets a capital; one letter is no value
      Dictionary item = new Dictionary();
      item.put("roads", "key");
      Dictionary value = new Dictionary();
      value.put("chains required", "value");
      data.values.put("roads", value);
      assertEquals("Chains required", data.formatValue(item));
      value.put("x", "value");
      assertNull(data.formatValue(item));
   }

   @Test
   public void snowAlertShowsOnlyForRecentSnowOverTheThreshold() throws Exception {
      startInWinter();
      assertEquals("20 cm of new snow in the last 24 hours!", refreshed(report(new Date(), 20)).alertMessage);
      assertNull(refreshed(report(new Date(System.currentTimeMillis() - 2 * ResortApplication.sessionTimeout), 20)).alertMessage);
      assertNull(refreshed(report(new Date(), 5)).alertMessage);
   }

   @Test
   public void aFailingFeedLeavesTheReportIncompleteAndTellsTheUser() throws Exception {
      winterReport = "";
      startInWinter();
      ConditionsData data = refreshed("");
      assertEquals("Conditions information may be incomplete", ShadowToast.getTextOfLatestToast());
      // nothing from the failed feed; the forecast feed still came
      assertNull(data.values.getDictionary("snow24").getString("value"));
      assertEquals(5, data.forecasts.items.size());
      // not counted as up to date, so the next refresh tries again
      assertEquals(0, data.lastUpdated.getTime());
   }
}

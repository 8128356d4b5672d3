package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.StravaUploader;
import app.lifts.TrackLogManager;
import app.lifts.TrackingRun;

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import model.Dictionary;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

/** A log's detail page: its runs, the log exported as KML or GPX (share) or shown in Google Earth, and posted to Strava. */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailControllerTest {
   private static LocalServer server;

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   private static String shared(MasterViewController activity, Intent chooser) throws Exception {
      assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
      Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
      assertEquals(Intent.ACTION_SEND, send.getAction());
      Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
      try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
         return send.getType() + "\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   /** Opens My Tracks (logs kept on the device) and the detail page of its first log. */
   private static TrackDetailController openFirstLog(MasterViewController activity) throws Exception {
      StartApp.openPage(activity, "TrackViewController");
      TrackingRun.press(activity, "DriveAlert", AlertDialog.BUTTON_NEGATIVE);
      TrackViewController tracks = (TrackViewController) activity.fragmentManager.findFragmentById(R.id.screen);
      tracks.recyclerView.scrollToPosition(tracks.rootAdapter.getItemCount() - 1);
      StartApp.settle(300);
      BaseCellHolder row = tracks.viewForSectionRow(new IndexPath(TrackViewController.sectionForOf(tracks, "track_logs"), 0));
      TrackingRun.tap(row.itemView.findViewById(R.id.rightImageView));
      return (TrackDetailController) activity.fragmentManager.findFragmentById(R.id.screen);
   }

   /** What the local Strava answers a browser at this address. */
   private static String strava(String method, String pathAndQuery) throws Exception {
      HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/www.strava.com/" + pathAndQuery).openConnection();
      http.setRequestMethod(method);
      try (InputStream in = http.getInputStream()) {
         return new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
   }

   private static TrackDetailController openWinterLog(Date day) throws Exception {
      TrackingRun.writeTrack(TrackingRun.logName(day), TrackingRun.rideAndRun(day.getTime()));
      MasterViewController activity = TrackingRun.startInWinter();
      TrackDetailController detail = openFirstLog(activity);
      detail.recyclerView.scrollToPosition(detail.rootAdapter.getItemCount() - 1);
      StartApp.settle(300);
      String texts = TrackingRun.texts(activity);
      assertTrue(texts, texts.contains("Post to Strava as Activity") && texts.contains("From Village 8 Express"));
      detail.recyclerView.scrollToPosition(0);
      StartApp.settle(300);
      return detail;
   }

   @Test
   public void withoutAStravaConnectionPostingAsksAndOpensStravasAuthorization() throws Exception {
      TrackDetailController detail = openWinterLog(TrackingRun.lastWinterDay());
      MasterViewController activity = (MasterViewController) detail.getActivity();
      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 4)).itemView);
      assertTrue(TrackingRun.texts(activity).contains(activity.getString(R.string.strava_consent_winter)));
      TrackingRun.press(activity, "StravaAlert", AlertDialog.BUTTON_POSITIVE);
      Intent authorize = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, authorize.getAction());
      Uri page = authorize.getData();
      assertEquals("https://www.strava.com/oauth/mobile/authorize", page.buildUpon().clearQuery().build().toString());
      assertEquals("activity:write", page.getQueryParameter("scope"));
      assertEquals("com.welriria.app://peakstudio.example", page.getQueryParameter("redirect_uri"));
      // Strava's page sends the browser back to that address with a code
      String html = strava("GET", page.getEncodedPath().substring(1) + "?" + page.getEncodedQuery());
      assertTrue(html, html.contains("href=\"com.welriria.app://peakstudio.example?state=&code="));
   }

   @Test
   public void aWinterLogIsPostedToStravaWithARenewedToken() throws Exception {
      Date day = TrackingRun.lastWinterDay();
      TrackDetailController detail = openWinterLog(day);
      MasterViewController activity = (MasterViewController) detail.getActivity();
      // the app was connected with Strava before; its access token has run out since
      String html = strava("GET", "oauth/mobile/authorize?client_id=" + activity.getString(R.string.strava_client_id) + "&redirect_uri=x&response_type=code");
      Matcher code = Pattern.compile("code=(\\w+)").matcher(html);
      assertTrue(html, code.find());
      Dictionary token = (Dictionary) DataUtils.parse(strava("POST", "oauth/token?client_id=x&client_secret=y&grant_type=authorization_code&code=" + code.group(1)));
      token.putValue(System.currentTimeMillis() / 1000 - 3600, "expires_at");
      AppPrefs.putJson("stravaData", token);
      AppPrefs.putBool("stravaConsentShown", true);

      // the Strava row's button chooses the activity type
      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 4)).itemView.findViewById(R.id.rightImageView));
      TrackChoiceDialog types = (TrackChoiceDialog) activity.fragmentManager.findFragmentByTag("dialog");
      ListView list = types.getView().findViewById(2131362358);
      // the fourth type, Snowboard
      list.getChildAt(3).findViewById(2131362010).performClick();
      StartApp.settle(500);
      assertEquals(3, ((Dictionary) AppPrefs.parseStoredXml("stravaWinterType")).getInt("state"));

      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 4)).itemView);
      // token renewed, log uploaded, its processing followed until Strava is done
      for (int i = 0; i < 40 && !"Strava Activity Posted".equals(ShadowToast.getTextOfLatestToast()); i++) {
         StartApp.settle(250);
         ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      }
      assertEquals("Strava Activity Posted", ShadowToast.getTextOfLatestToast());
      StravaUploader strava = StravaUploader.getInstance();
      assertEquals(TrackingRun.logName(day), strava.lastPost.getString("external_id"));
      assertNotEquals(token.getString("access_token"), strava.stravaData.getString("access_token"));
      assertTrue(strava.stravaData.getLong("expires_at") * 1000 > System.currentTimeMillis());
   }

   @Test
   public void theDetailPageListsTheRunAndExportsTheLog() throws Exception {
      long now = System.currentTimeMillis();
      double[][] walk = new double[30][];
      for (int i = 0; i < 30; i++) {
         walk[i] = new double[]{TrackingRun.pointTime(now - 3_600_000 + i * 6000L), -36.4075 + i * 0.0004, 148.4150 - i * 0.0001, 2020 - i * 10};
      }
      TrackingRun.writeTrack(TrackingRun.logName(new Date()), walk);
      MasterViewController activity = TrackingRun.start();
      TrackDetailController detail = openFirstLog(activity);
      String texts = TrackingRun.texts(activity);
      assertTrue(texts, texts.contains("View in Google Earth\nEmail as KML Document\nEmail as GPX Document\n"));
      // one run of 1.3 km in 2 min 54 s
      assertTrue(texts, texts.matches("(?s).*\n1 \\([^)]+\\)  1\\.3 km\n0 hr 2 min\n.*"));

      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 1)).itemView);
      String kml = shared(activity, shadowOf(activity).getNextStartedActivity());
      assertTrue(kml, kml.startsWith("application/vnd.google-earth.kml+xml\n<?xml"));
      assertTrue(kml, kml.contains("<name>Run 1</name>") && kml.contains("<coordinates>148.415000,-36.407500,2020 148.414900,-36.407100,2010 "));

      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 2)).itemView);
      String gpx = shared(activity, shadowOf(activity).getNextStartedActivity());
      assertTrue(gpx, gpx.startsWith("application/gpx+xml\n<?xml"));
      assertTrue(gpx, gpx.contains("<trkpt lat=\"-36.407500\" lon=\"148.415000\"><ele>2020.0</ele>") && gpx.trim().endsWith("</gpx>"));

      // without Google Earth the user is told to install it; with it the KML opens there
      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 0)).itemView);
      assertTrue(TrackingRun.texts(activity).contains("To use this feature you must have Google Earth installed."));
      TrackingRun.press(activity, "WarnAlert", AlertDialog.BUTTON_NEGATIVE);
      PackageInfo earth = new PackageInfo();
      earth.packageName = "com.google.earth";
      earth.applicationInfo = new android.content.pm.ApplicationInfo();
      earth.applicationInfo.packageName = "com.google.earth";
      shadowOf(activity.getPackageManager()).installPackage(earth);
      TrackingRun.tap(detail.viewForSectionRow(new IndexPath(0, 0)).itemView);
      Intent view = shadowOf(activity).getNextStartedActivity();
      assertNotNull(view);
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("application/vnd.google-earth.kml+xml", view.getType());
      assertTrue(view.getData().toString().endsWith("ge_file.kml"));
   }
}

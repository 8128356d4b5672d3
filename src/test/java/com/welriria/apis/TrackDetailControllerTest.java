/*
 * Exercises a track log's detail page. Logs are written to storage by the Skier helpers before
 * launch, the page is reached through My Tracks, and each test taps rows of section 0 by index.
 * Exports are followed through the chooser intent into the shared file's content. The Strava tests
 * answer the app's browser requests with the local Strava helper and read its pages and token
 * replies directly. The posting test first stores an expired token in the preferences, so the
 * upload must renew it before posting.
 */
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

import androidx.appcompat.app.AlertDialog;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import model.Dictionary;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A log's detail page: its runs, the log exported as KML or GPX (share) or shown in Google Earth, and posted to Strava. */
@RunWith(RobolectricTestRunner.class)
public class TrackDetailControllerTest {
   /**
    * Unwraps the chooser into its ACTION_SEND intent, reads the attached stream through the
    * content resolver and returns the MIME type, a newline and the body decoded as UTF-8, so a
    * caller can check both with startsWith.
    */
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
      TrackViewController tracks = StartApp.openMyTracks(activity);
      // The saved logs come last, so the page is scrolled to its end and given 300 ms before the
      // first row of the track_logs section is looked up.
      tracks.recyclerView.scrollToPosition(tracks.rootAdapter.getItemCount() - 1);
      StartApp.settle(300);
      BaseCellHolder row = tracks.viewForSectionRow(new IndexPath(TrackViewController.sectionForOf(tracks, "track_logs"), 0));
      // The detail page opens from the row's right image, not from the row itself.
      StartApp.tap(row.itemView.findViewById(R.id.rightImageView));
      return (TrackDetailController) StartApp.top(activity);
   }

   /** What the local Strava answers a browser at this address. */
   private static String strava(String method, String pathAndQuery) throws Exception {
      // The reply's text field holds the body that the callers search or parse.
      return Skier.call(method, "www.strava.com/" + pathAndQuery, null, null, null).getString("text");
   }

   private static TrackDetailController openWinterLog(Date day) throws Exception {
      // Writes the day's log before launch so that My Tracks lists it.
      Skier.writeTrack(Skier.logName(day), Skier.rideAndRun(day.getTime()));
      MasterViewController activity = StartApp.launchInWinter();
      TrackDetailController detail = openFirstLog(activity);
      // The Strava row and the run text sit at the bottom of the page; after they are checked the
      // page is scrolled back to the top, so the rows the tests tap by index are on screen.
      detail.recyclerView.scrollToPosition(detail.rootAdapter.getItemCount() - 1);
      StartApp.settle(300);
      String texts = StartApp.screenTexts(activity);
      assertTrue(texts, texts.contains("Post to Strava as Activity") && texts.contains("From Village 8 Express"));
      detail.recyclerView.scrollToPosition(0);
      StartApp.settle(300);
      return detail;
   }

   @Test
   public void withoutAStravaConnectionPostingAsksAndOpensStravasAuthorization() throws Exception {
      TrackDetailController detail = openWinterLog(Skier.lastWinterDay());
      MasterViewController activity = (MasterViewController) detail.getActivity();
      // Row 4 of section 0 is the Strava row; with no connection, tapping it shows the winter
      // consent text first.
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 4)).itemView);
      assertTrue(StartApp.screenTexts(activity).contains(activity.getString(R.string.strava_consent_winter)));
      StartApp.press(activity, "StravaAlert", AlertDialog.BUTTON_POSITIVE);
      // Accepting the consent starts the authorization page as a view intent.
      Intent authorize = shadowOf(activity).getNextStartedActivity();
      assertEquals(Intent.ACTION_VIEW, authorize.getAction());
      Uri page = authorize.getData();
      assertEquals("https://www.strava.com/oauth/mobile/authorize", page.buildUpon().clearQuery().build().toString());
      // The request asks for write access to activities and for a redirect back into the app.
      assertEquals("activity:write", page.getQueryParameter("scope"));
      assertEquals("com.welriria.app://peakstudio.example", page.getQueryParameter("redirect_uri"));
      // Strava's page sends the browser back to that address with the state sent and a code
      String html = strava("GET", page.getEncodedPath().substring(1) + "?" + page.getEncodedQuery());
      // The page's link back carries the same state the app sent, plus a code.
      assertTrue(html, html.contains("href=\"com.welriria.app://peakstudio.example?state=" + page.getQueryParameter("state") + "&code="));
   }

   @Test
   public void aWinterLogIsPostedToStravaWithARenewedToken() throws Exception {
      Date day = Skier.lastWinterDay();
      TrackDetailController detail = openWinterLog(day);
      MasterViewController activity = (MasterViewController) detail.getActivity();
      // the app was connected with Strava before; its access token has run out since
      String html = strava("GET", "oauth/mobile/authorize?client_id=" + activity.getString(R.string.strava_client_id) + "&redirect_uri=x&response_type=code");
      // A code is pulled from the authorization page and exchanged at oauth/token for a token
      // dictionary, standing for an earlier connection.
      Matcher code = Pattern.compile("code=(\\w+)").matcher(html);
      assertTrue(html, code.find());
      Dictionary token = (Dictionary) DataUtils.parse(strava("POST", "oauth/token?client_id=x&client_secret=y&grant_type=authorization_code&code=" + code.group(1)));
      token.putValue(System.currentTimeMillis() / 1000 - 3600, "expires_at");
      // expires_at is in epoch seconds, and now / 1000 - 3600 is one hour ago, so the stored token
      // has expired and posting must refresh it first.
      AppPrefs.putJson("stravaData", token);
      // Marking the consent as shown skips the consent alert that the previous test went through.
      AppPrefs.putBool("stravaConsentShown", true);

      // the Strava row's button chooses the activity type
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 4)).itemView.findViewById(R.id.rightImageView));
      // The choice dialog has the tag "dialog"; its list and the clicked view are found by numeric
      // resource ids.
      TrackChoiceDialog types = (TrackChoiceDialog) activity.fragmentManager.findFragmentByTag("dialog");
      ListView list = types.getView().findViewById(2131362358);
      // the fourth type, Snowboard, on a row view the list took back from the first row
      list.getAdapter().getView(3, list.getChildAt(0), list).findViewById(2131362010).performClick();
      StartApp.settle(500);
      // The chosen index, 3 for the fourth type, is saved under stravaWinterType.
      assertEquals(3, ((Dictionary) AppPrefs.parseStoredXml("stravaWinterType")).getInt("state"));

      // Tapping the row itself now posts the log.
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 4)).itemView);
      // token renewed, log uploaded, its processing followed until Strava is done
      for (int i = 0; i < 40 && !"Strava Activity Posted".equals(ShadowToast.getTextOfLatestToast()); i++) {
         StartApp.settle(250);
         ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      }
      assertEquals("Strava Activity Posted", ShadowToast.getTextOfLatestToast());
      StravaUploader strava = StravaUploader.getInstance();
      // The post's external_id is the log's name, tying the activity to this day's log.
      assertEquals(Skier.logName(day), strava.lastPost.getString("external_id"));
      // The renewed token differs from the stored one, and its expires_at in seconds, times 1000,
      // is later than now in milliseconds.
      assertNotEquals(token.getString("access_token"), strava.stravaData.getString("access_token"));
      assertTrue(strava.stravaData.getLong("expires_at") * 1000 > System.currentTimeMillis());
   }

   @Test
   public void theDetailPageListsTheRunAndExportsTheLog() throws Exception {
      // A walk is written for today before launch, so it is the first log.
      Skier.writeTodaysWalk();
      MasterViewController activity = StartApp.launch();
      TrackDetailController detail = openFirstLog(activity);
      String texts = StartApp.screenTexts(activity);
      assertTrue(texts, texts.contains("View in Google Earth\nEmail as KML Document\nEmail as GPX Document\n"));
      // one run of 1.3 km in 2 min 54 s
      assertTrue(texts, texts.matches("(?s).*\n1 \\([^)]+\\)  1\\.3 km\n0 hr 2 min\n.*"));

      // Row 1 shares the log as KML through a chooser.
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 1)).itemView);
      String kml = shared(activity, shadowOf(activity).getNextStartedActivity());
      assertTrue(kml, kml.startsWith("application/vnd.google-earth.kml+xml\n<?xml"));
      // KML writes each point as longitude,latitude,altitude; the same first point appears in the
      // GPX below as lat="-36.407500" lon="148.415000" with an ele of 2020.0.
      assertTrue(kml, kml.contains("<name>Run 1</name>") && kml.contains("<coordinates>148.415000,-36.407500,2020 148.414900,-36.407100,2010 "));

      // Row 2 shares it as GPX.
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 2)).itemView);
      String gpx = shared(activity, shadowOf(activity).getNextStartedActivity());
      assertTrue(gpx, gpx.startsWith("application/gpx+xml\n<?xml"));
      assertTrue(gpx, gpx.contains("<trkpt lat=\"-36.407500\" lon=\"148.415000\"><ele>2020.0</ele>") && gpx.trim().endsWith("</gpx>"));

      // without Google Earth the user is told to install it; with it the KML opens there
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 0)).itemView);
      // Row 0 opens Google Earth; with no such package the warning alert is shown instead.
      assertTrue(StartApp.screenTexts(activity).contains("To use this feature you must have Google Earth installed."));
      StartApp.press(activity, "WarnAlert", AlertDialog.BUTTON_NEGATIVE);
      // Registers a package named com.google.earth with the shadow package manager, so the second
      // tap finds Google Earth installed.
      PackageInfo earth = new PackageInfo();
      earth.packageName = "com.google.earth";
      earth.applicationInfo = new android.content.pm.ApplicationInfo();
      earth.applicationInfo.packageName = "com.google.earth";
      shadowOf(activity.getPackageManager()).installPackage(earth);
      StartApp.tap(detail.viewForSectionRow(new IndexPath(0, 0)).itemView);
      // This time a view intent is started with the KML MIME type and a file ending in
      // ge_file.kml.
      Intent view = shadowOf(activity).getNextStartedActivity();
      assertNotNull(view);
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals("application/vnd.google-earth.kml+xml", view.getType());
      assertTrue(view.getData().toString().endsWith("ge_file.kml"));
   }
}

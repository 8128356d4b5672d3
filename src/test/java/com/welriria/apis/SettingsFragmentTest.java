/*
 * Drives the settings screens end to end in Robolectric through the running app. The helpers open
 * the settings from the menu, find a preference row by scrolling the list and matching its title
 * prefix, pick an entry in the list dialog that row opens, and pop the back stack. Each test
 * checks both the screen text and the app state a choice changes. Several checks only hold once a
 * screen has been left, so the order tap, choose, back, then assert matters. The last test follows
 * the Strava link back into the app, with the stored authorization state passed to a fresh start.
 */
package com.welriria.apis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens: units, the tracking settings, refresh intervals and the season. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
   /**
    * Selects the settings menu item and casts whatever fragment is then on top to
    * SettingsFragment; the cast fails if the menu opened something else.
    */
   private static SettingsFragment openSettings(MasterViewController activity) throws Exception {
      StartApp.menu(activity, R.id.menu_settings);
      return (SettingsFragment) StartApp.top(activity);
   }

   /** Taps the row of the screen whose title starts with the given text. */
   private static void tapRow(SettingsFragment screen, String title) throws Exception {
      RecyclerView list = screen.getListView();
      for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
         // Each position is scrolled into view and given 50 ms first, because
         // findViewHolderForAdapterPosition returns no holder for a row that is not laid out, and
         // the next line would then throw a NullPointerException.
         list.scrollToPosition(i);
         StartApp.settle(50);
         View row = list.findViewHolderForAdapterPosition(i).itemView;
         TextView text = row.findViewById(android.R.id.title);
         // Rows without a title view are skipped, and the first row whose title starts with the
         // text wins, so a prefix that several titles share picks the earliest of them.
         if (text != null && text.getText().toString().startsWith(title)) {
            StartApp.tap(row);
            return;
         }
      }
      // The failure message lists every text on the screen, to show which titles were there.
      throw new AssertionError("no row " + title + " in " + StartApp.texts(screen.getView()));
   }

   /** Picks an entry of the list dialog a list setting opened. */
   private static void choose(MasterViewController activity, String entry) throws Exception {
      // The tag is the one the androidx preference library gives the dialog of a list preference;
      // if no such dialog is open the lookup gives null and the next line fails.
      DialogFragment chooser = (DialogFragment) activity.fragmentManager.findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
      ListView list = ((AlertDialog) chooser.getDialog()).getListView();
      for (int i = 0; i < list.getCount(); i++) {
         // Entries are compared by their whole string, not a prefix, so the text must match the
         // entry exactly, e.g. "After 60 min".
         if (entry.equals(list.getItemAtPosition(i).toString())) {
            // The position is passed as both position and id; the 300 ms settle afterwards gives
            // the dialog time to close before the caller goes on.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            StartApp.settle(300);
            return;
         }
      }
      throw new AssertionError("no entry " + entry);
   }

   private static void back(MasterViewController activity) throws Exception {
      // Pops one screen and waits 500 ms; several assertions depend on this, since values chosen
      // on a screen are applied when it is left.
      activity.fragmentManager.popBackStack();
      StartApp.settle(500);
   }

   @Test
   public void unitsTrackingSettingsAndRefreshIntervalsApply() throws Exception {
      Skier.allowLocation();
      MasterViewController activity = StartApp.launch();
      SettingsFragment main = openSettings(activity);
      String texts = StartApp.texts(main.getView());
      // A fresh launch shows metric units and the summer season; the message shows all texts if
      // either is missing.
      assertTrue(texts, texts.contains("Units:  Metric (metres, kilometres)") && texts.contains("Season:  Summer"));

      // The units choice is made here but checked only after both settings screens are closed.
      tapRow(main, "Units");
      choose(activity, "Imperial (feet, miles)");
      tapRow(main, "Tracking");
      SettingsFragment tracking = (SettingsFragment) StartApp.top(activity);
      texts = StartApp.texts(tracking.getView());
      assertTrue(texts, texts.contains("Pause Tracking When Stopped:  After 30 min"));
      tapRow(tracking, "Pause Tracking");
      choose(activity, "After 60 min");
      tapRow(tracking, "Stop Tracking at");
      // The "30%" choice is expected to reach LocationTracker as 0.3f once the tracking screen is
      // left; the check allows a tolerance of 0.0001.
      choose(activity, "30%");
      back(activity);
      // leaving the tracking screen applies the battery level
      assertEquals(0.3f, LocationTracker.getInstance().minBatteryLevel, 0.0001f);

      tapRow(main, "Refresh Intervals");
      SettingsFragment refresh = (SettingsFragment) StartApp.top(activity);
      tapRow(refresh, "Lifts");
      // The Lifts row opens a TimePickerDialog; ShadowDialog returns the latest dialog, so no
      // other dialog may open between the tap and this line.
      TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
      // the hour wheel to 1, then the minute wheel one step up (steps of 5 min)
      long before = AppPrefs.getRefreshInterval("pref_refreshLifts") / 60000L;
      // before is the stored interval in minutes; only its minute part is passed, so this first
      // call changes just the hour to 1.
      picker.updateTime(1, (int) (before % 60));
      picker.updateTime(1, (int) (before % 60) + 1);
      picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
      StartApp.settle(300);
      // Expected value: hour 1 and the minutes one 5-minute step up, wrapping at 60. With 90
      // stored, before % 60 is 30 and minutes is 60 + 35 = 95, shown as "1 hr 35 min"; with 55
      // stored it is 60 + 0 = 60.
      long minutes = 60 + (before % 60 + 5) % 60;
      assertEquals(minutes * 60000L, AppPrefs.getRefreshInterval("pref_refreshLifts"));
      // The row's summary gives the interval as hours and minutes, so minutes - 60 is the minute
      // part while the hour is 1.
      assertTrue(StartApp.texts(refresh.getView()).contains(String.format("1 hr %d min", minutes - 60)));
      // Two backs close the refresh screen and then the main settings screen, which applies the
      // units change checked next.
      back(activity);
      back(activity);

      // leaving the settings applies the units, and tracking uses the suspend time
      assertFalse(DataUtils.metric);
      TrackViewController page = StartApp.openMyTracks(activity);
      texts = StartApp.screenTexts(activity);
      // With imperial units the empty day's distance reads in miles.
      assertTrue(texts, texts.contains("Distance\n0.0 mi\n"));
      // Row 1 of section 0 is the day card; tapping its switch raises the tracking alert, which
      // quotes the pause time chosen above.
      StartApp.tap(((DayLogCardHolder) page.viewForSectionRow(new IndexPath(0, 1))).trackSwitch);
      assertTrue(StartApp.alertTexts(activity, "TrackingAlert").contains("stationary for more than 60 min"));

      // a new install starts again with the default units
      StartApp.launch();
      assertTrue(DataUtils.metric);
   }

   @Test
   public void choosingWinterRebuildsTheAppForTheWinterSeason() throws Exception {
      MasterViewController activity = StartApp.launch();
      // A normal launch starts in the summer season.
      assertTrue(ResortApplication.dataStore.summerSeason);
      // Requests whose address starts with the feed host are recorded from here on, so the feeds
      // loaded after the switch can be checked.
      List<String> requests = StartApp.requests("feeds.perisher.example/");
      SettingsFragment main = openSettings(activity);
      tapRow(main, "Season");
      choose(activity, "Winter");
      back(activity);
      // An extra second gives the season change time to rebuild the activity.
      StartApp.settle(1000);
      assertFalse(ResortApplication.dataStore.summerSeason);
      // Choosing a season by hand sets pref_manualseason.
      assertTrue(AppPrefs.getBool("pref_manualseason"));
      // the activity is built again with the winter pages (the webcams), the managers load the winter feeds
      MasterViewController winter = (MasterViewController) ResortApplication.currentActivity;
      // ResortApplication.currentActivity now holds a new activity, not the one launched above, so
      // the rest of the test reads that one.
      assertNotEquals(activity, winter);
      String pages = winter.pageRegistry.toString();
      assertTrue(pages, pages.contains("CamListController"));
      assertTrue(requests.toString(), requests.contains("feeds.perisher.example/conditions/snowreport12.xml"));
      assertTrue(requests.toString(), requests.contains("feeds.perisher.example/weather/forecast.xml"));
      // the home tile counts the day's vertical now
      String texts = StartApp.screenTexts(winter);
      assertTrue(texts, texts.contains("Today: 0 m\nSeason: 0 m"));
      // the tracking shortcuts are published again, with the update check
      List<String> shortcuts = new ArrayList<>();
      // Collects the short labels of the dynamic shortcuts the app has published.
      for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication())) {
         shortcuts.add(shortcut.getShortLabel().toString());
      }
      assertTrue(shortcuts.toString(), shortcuts.contains("Check for Update"));
   }

   @Test
   public void theStravaRowConnectsWithStrava() throws Exception {
      MasterViewController activity = StartApp.launch();
      SettingsFragment main = openSettings(activity);
      tapRow(main, "Tracking");
      tapRow((SettingsFragment) StartApp.top(activity), "Strava");
      // Tapping the Strava row starts a browser intent; its URI without the query must be the
      // authorization address.
      Uri page = shadowOf(activity).getNextStartedActivity().getData();
      assertEquals("https://www.strava.com/oauth/mobile/authorize", page.buildUpon().clearQuery().build().toString());
      // the user allows access on Strava's page, which sends the browser back to the app with a code
      String html = Skier.call("GET", "www.strava.com/" + page.getEncodedPath().substring(1) + "?" + page.getEncodedQuery(), null, null, null).getString("text");
      // The first href in the returned page is the link back to the app, used for the start below.
      Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
      assertTrue(html, back.find());
      // the expired build handles links on a first start only (README): the app starts with this one,
      // the authorization's state kept; a link from another authorization (its code, another state) is not exchanged
      String state = AppPrefs.getString("stravaAuthState");
      // A second authorization is requested with state=other, which gives a link whose state
      // differs from the stored one.
      String other = Skier.call("GET", "www.strava.com/oauth/mobile/authorize?client_id=" + page.getQueryParameter("client_id")
            + "&redirect_uri=com.welriria.app://peakstudio.example&response_type=code&state=other", null, null, null).getString("text");
      Matcher forged = Pattern.compile("href=\"([^\"]+)\"").matcher(other);
      assertTrue(other, forged.find());
      // The app is started with that link and the stored state; no Strava data may be saved, since
      // the link's state does not match.
      StartApp.start(new Intent(Intent.ACTION_VIEW, Uri.parse(forged.group(1))), false, "stravaAuthState", state);
      assertNull(AppPrefs.getString("stravaData"));
      // The href is HTML-escaped, so &amp; is turned back into & before the link is parsed; this
      // start, with the matching state, stores the token data.
      activity = StartApp.start(new Intent(Intent.ACTION_VIEW, Uri.parse(back.group(1).replace("&amp;", "&"))), false, "stravaAuthState", state).get();
      // stravaData is read back as stored XML and must hold an access token.
      assertNotNull(((model.Dictionary) AppPrefs.parseStoredXml("stravaData")).getString("access_token"));
      tapRow(openSettings(activity), "Tracking");
      tapRow((SettingsFragment) StartApp.top(activity), "Strava");
      // Once connected, the Strava row starts no activity.
      assertNull("connected: Strava is not asked again", shadowOf(activity).getNextStartedActivity());
   }
}

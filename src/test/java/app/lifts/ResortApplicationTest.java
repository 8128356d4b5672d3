package app.lifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welriria.activity.AppStart;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.apis.SettingsFragment;
import com.welriria.apis.SheetDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.LocalServer;

/** The app object's jobs: the first start, the app token, foreground and background, and the season switch. */
@RunWith(RobolectricTestRunner.class)
public class ResortApplicationTest {
   private static LocalServer server;
   private static final List<String> requests = new CopyOnWriteArrayList<>();

   @BeforeClass
   public static void startServer() throws Exception {
      server = LocalServer.startForApp();
      server.route("config.app-backend.example/", call -> {
         requests.add(call.host + "/" + call.path + "?" + call.query);
         return null;
      });
      server.route("feeds.perisher.example/", call -> {
         requests.add(call.host + "/" + call.path);
         return null;
      });
   }

   @AfterClass
   public static void stopServer() {
      server.stop();
   }

   /** The HTTP status the wait-time service answers to a request with this app token. */
   private static int serviceStatus(String token) throws Exception {
      HttpURLConnection feed = (HttpURLConnection) new URL(System.getProperty("server.url")
            + "/api.slopeguide.example/api/v1/wait_times/feed_status?resort_identifier=PERISHER").openConnection();
      feed.setRequestProperty("Authorization", "Bearer " + token);
      return feed.getResponseCode();
   }

   @Test
   public void firstStartLoadsTheConfigAndATokenAndShowsWhatsNew() throws Exception {
      requests.clear();
      MasterViewController activity = AppStart.launch(true);
      assertTrue(requests.toString(), requests.contains("config.app-backend.example/getResortConfig?{resortId=PERISHER}"));
      assertEquals(512, ResortApplication.configDict.getInt("tileSize"));
      assertNotNull(AppPrefs.getString("configurationDictionary_1"));
      assertTrue(DataUtils.isStillValid(null, AppPrefs.getDate("configurationValidDate_1")));
      // the backend's app token is stored with its expiry
      assertEquals(200, serviceStatus(AppPrefs.getString("appAuthToken")));
      assertTrue(IsoDates.parseIsoDate(AppPrefs.getString("appAuthTokenDate")).after(new Date()));

      SheetDialog sheet = (SheetDialog) activity.fragmentManager.findFragmentByTag("obvc");
      String texts = AppStart.texts(sheet.getDialog().getWindow().getDecorView());
      assertTrue(texts, texts.contains("What's New"));
      assertEquals(ResortApplication.versionCode, AppPrefs.getInt("versionNumber"));
      assertEquals(sheet.pagesDate, AppPrefs.getDate("pagesDate"));

      // the home page's screen view is logged
      boolean logged = false;
      for (Bundle event : FirebaseAnalytics.getInstance(activity).events) {
         logged |= "screen_view".equals(event.getString("name")) && "Home Screen".equals(event.getString("screen_name"));
      }
      assertTrue(logged);

      // the next start of the same version shows it no more
      MasterViewController again = AppStart.launch(false);
      SheetDialog shown = (SheetDialog) again.fragmentManager.findFragmentByTag("obvc");
      assertFalse(shown != null && AppStart.texts(shown.getDialog().getWindow().getDecorView()).contains("What's New"));
   }

   @Test
   public void aTokenIsReusedForADayThenRenewed() throws Exception {
      AppStart.launch(false);
      String token = AppPrefs.getString("appAuthToken");
      List<Object> results = new ArrayList<>();
      AppPrefs.putString("appAuthTokenDate", IsoDates.formatIsoDate(new Date(System.currentTimeMillis() - 23 * 3600000L)));
      ResortApplication.authenticate(false, (result, error) -> results.add(error == null ? "ok" : error));
      StartApp.settle(1000);
      assertEquals(token, AppPrefs.getString("appAuthToken"));

      AppPrefs.putString("appAuthTokenDate", IsoDates.formatIsoDate(new Date(System.currentTimeMillis() - 25 * 3600000L)));
      ResortApplication.authenticate(false, (result, error) -> results.add(error == null ? "ok" : error));
      StartApp.settle(1500);
      assertNotEquals(token, AppPrefs.getString("appAuthToken"));
      assertEquals(200, serviceStatus(AppPrefs.getString("appAuthToken")));
      assertEquals("[ok, ok]", results.toString());
   }

   @Test
   public void backgroundAndForegroundAreAnnouncedAndRefreshTheFeeds() throws Exception {
      ActivityController<MasterViewController> controller = AppStart.start(false);
      List<String> heard = new CopyOnWriteArrayList<>();
      IntentFilter filter = new IntentFilter(".appToBackground");
      filter.addAction(".appToForeground");
      ResortApplication.eventBus.registerReceiver(new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            heard.add(intent.getAction());
         }
      }, filter);
      controller.pause().stop();
      // the process counts as in the background a moment after its last activity stops
      ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
      assertFalse(ResortApplication.foreground);
      assertEquals("[.appToBackground]", heard.toString());

      // back in front with stale lift data: the lift status is refreshed
      LiftStatus.getInstance().lastRefresh = new Date(0);
      long back = System.currentTimeMillis();
      controller.start().resume();
      StartApp.settle(1500);
      assertTrue(ResortApplication.foreground);
      assertEquals("[.appToBackground, .appToForeground]", heard.toString());
      assertTrue(LiftStatus.getInstance().lastRefresh.getTime() >= back);
   }

   @Test
   public void switchingToWinterReloadsPagesAndFeeds() throws Exception {
      MasterViewController summer = AppStart.launch(false);
      try {
         requests.clear();
         AppPrefs.putString("pref_season", "0");
         summer.blockStateReceiver.onReceive(summer, new Intent(SettingsFragment.settingsChangedAction));
         StartApp.settle(2000);
         assertFalse(ResortApplication.dataStore.summerSeason);
         assertTrue(AppPrefs.getBool("pref_manualseason"));
         // the rebuilt activity lists the winter pages (webcams) and the managers load the winter feeds
         MasterViewController winter = (MasterViewController) ResortApplication.currentActivity;
         assertNotEquals(summer, winter);
         String pages = winter.pageRegistry.toString();
         assertTrue(pages, pages.contains("CamListController"));
         assertTrue(requests.toString(), requests.contains("feeds.perisher.example/conditions/snowreport12.xml"));
         assertTrue(requests.toString(), requests.contains("feeds.perisher.example/weather/forecast.xml"));
         // the tracking shortcuts are published again, with the update check
         List<String> ids = new ArrayList<>();
         for (ShortcutInfoCompat shortcut : ShortcutManagerCompat.getDynamicShortcuts(RuntimeEnvironment.getApplication())) {
            ids.add(shortcut.getShortLabel().toString());
         }
         assertTrue(ids.toString(), ids.contains("Check for Update"));
      } finally {
         AppPrefs.putString("pref_season", "1");
         ResortApplication.resetSession();
         StartApp.settle(1500);
         AppPrefs.putBool("pref_manualseason", false);
      }
   }
}

/*
 * Robolectric tests of ResortApplication's start-up and lifecycle duties. The first test checks
 * that the first launch fetches and stores the resort config with its validity date, stores an app
 * token that the local wait-time service accepts, and shows the What's New sheet once per version
 * code. The second test checks that the age of the stored token date decides whether authenticate
 * keeps or renews the token. The third test checks that the app's event bus announces background
 * and foreground, and that returning to the foreground refreshes stale lift status.
 */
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

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.Skier;
import com.welriria.activity.StartApp;
import com.welriria.apis.SheetDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app object's jobs: the first start, the app token, foreground and background. */
@RunWith(RobolectricTestRunner.class)
public class ResortApplicationTest {
   /** The HTTP status the wait-time service answers to a request with this app token. */
   private static int serviceStatus(String token) throws Exception {
      // Skier.api adds the "Bearer " prefix and reads the error stream on codes of 400 and above,
      // so a refused token comes back as its status code rather than an exception.
      return Skier.api("GET", "wait_times/feed_status?resort_identifier=PERISHER", token, null).getInt("httpStatus");
   }

   @Test
   public void firstStartLoadsTheConfigAndATokenAndShowsWhatsNew() throws Exception {
      // The request log is opened before launch so that it sees the config request made during
      // start-up.
      List<String> requests = StartApp.requests("config.app-backend.example/");
      MasterViewController activity = StartApp.launch();
      assertTrue(requests.toString(), requests.contains("config.app-backend.example/getResortConfig?resortId=PERISHER"));
      assertEquals(512, ResortApplication.configDict.getInt("tileSize"));
      assertNotNull(AppPrefs.getString("configurationDictionary_1"));
      assertTrue(DataUtils.isStillValid(null, AppPrefs.getDate("configurationValidDate_1")));
      // the backend's app token is stored with its expiry
      assertEquals(200, serviceStatus(AppPrefs.getString("appAuthToken")));
      // The stored token date lies in the future, so it holds the token's expiry, not its issue
      // time.
      assertTrue(IsoDates.parseIsoDate(AppPrefs.getString("appAuthTokenDate")).after(new Date()));

      SheetDialog sheet = (SheetDialog) activity.fragmentManager.findFragmentByTag("obvc");
      String texts = StartApp.texts(sheet.getDialog().getWindow().getDecorView());
      assertTrue(texts, texts.contains("What's New"));
      // Storing the version code and pagesDate is what lets a later start of the same version skip
      // the sheet.
      assertEquals(ResortApplication.versionCode, AppPrefs.getInt("versionNumber"));
      assertEquals(sheet.pagesDate, AppPrefs.getDate("pagesDate"));

      // the home page's screen view is logged
      boolean logged = false;
      // The |= keeps the flag set once any logged event is the home screen's screen_view.
      for (Bundle event : FirebaseAnalytics.getInstance(activity).events) {
         logged |= "screen_view".equals(event.getString("name")) && "Home Screen".equals(event.getString("screen_name"));
      }
      assertTrue(logged);

      // the next start of the same version shows it no more
      MasterViewController again = StartApp.restart().get();
      SheetDialog shown = (SheetDialog) again.fragmentManager.findFragmentByTag("obvc");
      // Passes when no sheet is found, or when the sheet found does not show "What's New".
      assertFalse(shown != null && StartApp.texts(shown.getDialog().getWindow().getDecorView()).contains("What's New"));
   }

   @Test
   public void aTokenIsReusedForADayThenRenewed() throws Exception {
      StartApp.launch();
      String token = AppPrefs.getString("appAuthToken");
      List<Object> results = new ArrayList<>();
      // A token date 23 hours old is under a day, so the token is kept; 25 hours, below, forces a
      // new one.
      AppPrefs.putString("appAuthTokenDate", IsoDates.formatIsoDate(new Date(System.currentTimeMillis() - 23 * 3600000L)));
      ResortApplication.authenticate(false, (result, error) -> results.add(error == null ? "ok" : error));
      StartApp.settle(1000);
      assertEquals(token, AppPrefs.getString("appAuthToken"));

      AppPrefs.putString("appAuthTokenDate", IsoDates.formatIsoDate(new Date(System.currentTimeMillis() - 25 * 3600000L)));
      ResortApplication.authenticate(false, (result, error) -> results.add(error == null ? "ok" : error));
      StartApp.settle(1500);
      assertNotEquals(token, AppPrefs.getString("appAuthToken"));
      assertEquals(200, serviceStatus(AppPrefs.getString("appAuthToken")));
      // Both authenticate calls must report success, the reusing one as well as the renewing one.
      assertEquals("[ok, ok]", results.toString());
   }

   @Test
   public void backgroundAndForegroundAreAnnouncedAndRefreshTheFeeds() throws Exception {
      ActivityController<MasterViewController> controller = StartApp.start(null, false);
      // A CopyOnWriteArrayList lets the receiver add actions while the test reads the list.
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
}

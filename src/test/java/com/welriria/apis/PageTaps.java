package com.welriria.apis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ResortReport;
import app.lifts.AppPrefs;
import app.lifts.CamsManager;
import app.lifts.ContactsManager;
import app.lifts.LeaderboardManager;
import app.lifts.LiftStatus;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import app.lifts.ResponseCache;
import app.lifts.ResortMap;

import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.LocationService;
import com.welriria.app.R;
import com.welriria.core.MapView;
import com.welriria.core.RTConfigManagerInitializer;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** What a user does on the map, cam, contact and water pages, for their tests. */
public final class PageTaps {
   private PageTaps() {
   }

   /**
    * The app as a new install starts it. The JVM keeps the app's statics between tests, and
    * androidx.startup runs RTConfigManagerInitializer once per JVM: after an earlier test the
    * app is first brought to the state of a new process for this test's application. winter picks
    * the winter season by hand (pref_manualseason), as the settings screen does.
    */
   public static MasterViewController start(boolean winter) throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      if (ResortApplication.appContext != null) {
         newProcess(context, winter);
      } else {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         prefs.edit().clear().commit();
         if (winter) {
            pickWinter(context, prefs);
         }
      }
      MasterViewController activity = (MasterViewController) StartApp.launch();
      closeDialogs();
      return activity;
   }

   private static void pickWinter(Context context, SharedPreferences prefs) throws Exception {
      int version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
      prefs.edit().putInt("versionNumber", version).putBoolean("pref_manualseason", true).putString("pref_season", "0").commit();
   }

   /**
    * A new install's process for context's application, with no activity yet: the requests,
    * files, preferences, feed managers, activities and receivers of the earlier start are dropped
    * and RTConfigManagerInitializer runs as the process start runs it.
    */
   private static void newProcess(Context context, boolean winter) throws Exception {
      // the earlier start's requests must not answer into this one
      ResponseCache.client.dispatcher().cancelAll();
      while (ResponseCache.client.dispatcher().runningCallsCount() > 0) {
         Thread.sleep(20);
      }
      deleteContents(context.getCacheDir());
      deleteContents(context.getFilesDir());
      // an install leaves the settings screens' defaults (pref_*) only
      for (String key : AppPrefs.prefs.getAll().keySet()) {
         if (!key.startsWith("pref_") || key.equals("pref_manualseason")) {
            AppPrefs.prefs.edit().remove(key).commit();
         }
      }
      if (winter) {
         pickWinter(context, AppPrefs.prefs);
      }
      ResortMap.initialized = false;
      ContactsManager.instance = null;
      CamsManager.instance = null;
      ResortReport.instance = null;
      LiftStatus.instance = null;
      LocationTracker.instance = null;
      LeaderboardManager.instance = null;
      // no activity lives on in a new process (AppCompat would recreate those it knows when the
      // season's night mode changes)
      ResortApplication.currentActivity = null;
      Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
      delegates.setAccessible(true);
      ((Collection<?>) delegates.get(null)).clear();
      // the app object of the earlier start stops hearing the process lifecycle
      ProcessLifecycleOwner.get().getLifecycle().removeObserver(ResortApplication.instance);
      // nor its receivers: the app's event bus is LocalBroadcastManager's one instance
      Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
      bus.setAccessible(true);
      bus.set(null, null);
      new RTConfigManagerInitializer().create(context);
   }

   private static void deleteContents(File dir) {
      File[] files = dir.listFiles();
      if (files != null) {
         for (File file : files) {
            deleteContents(file);
            file.delete();
         }
      }
   }

   /**
    * After a test: AppCompat forgets its activity, which a later test's change of night mode (the
    * season) would otherwise recreate.
    */
   public static void end() throws Exception {
      Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
      delegates.setAccessible(true);
      ((Collection<?>) delegates.get(null)).clear();
   }

   /** The app comes back to the foreground (feeds such as the contacts refresh then). */
   static void foreground() throws Exception {
      ResortApplication.broadcastIntent(".appToForeground");
      settle(1500);
   }

   /**
    * Lets the app's HTTP threads answer and the main looper run, its clock moving with real time
    * so that layout passes and delayed steps run as on a device.
    */
   public static void settle(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      do {
         ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
         Thread.sleep(50);
      } while (System.currentTimeMillis() < end);
   }

   static Fragment top(MasterViewController activity) {
      return activity.fragmentManager.findFragmentById(R.id.screen);
   }

   static void closeDialogs() {
      Dialog dialog = ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
         dialog.dismiss();
      }
      PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
      if (popup != null && popup.isShowing()) {
         popup.dismiss();
      }
      ShadowLooper.idleMainLooper();
   }

   /** The texts of the dialog on screen, or "" without one. */
   static String dialogTexts() {
      Dialog dialog = ShadowDialog.getLatestDialog();
      StringBuilder texts = new StringBuilder();
      if (dialog != null && dialog.isShowing()) {
         StartApp.printTexts(dialog.getWindow().getDecorView(), texts);
      }
      return texts.toString();
   }

   static String texts(View view) {
      StringBuilder texts = new StringBuilder();
      StartApp.printTexts(view, texts);
      return texts.toString();
   }

   /** Picks an item of the toolbar's menu (the page's options menu). */
   static void menu(MasterViewController activity, int itemId) throws Exception {
      Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
      menu.performIdentifierAction(itemId, 0);
      settle(800);
   }

   /** A single tap on the map at a point of the map image. */
   static void tapMap(MapView map, PointF mapPoint) throws Exception {
      // the user taps what the screen shows: the map and its callouts are drawn first
      colorAt(map, mapPoint);
      PointF at = map.toViewPoint(mapPoint.x, mapPoint.y);
      long time = SystemClock.uptimeMillis();
      map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
      map.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y, 0));
      // the tap counts once no second tap can follow
      ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
      settle(500);
   }

   /** Touch and hold on the map. */
   static void holdMap(MapView map) throws Exception {
      long time = SystemClock.uptimeMillis();
      float x = map.getWidth() / 2f;
      float y = map.getHeight() / 2f;
      map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
      ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
      map.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
      settle(300);
   }

   /** The colour the screen shows at a point of the map image. */
   static int colorAt(MapView map, PointF mapPoint) {
      View frame = (View) map.getParent();
      Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
      frame.draw(new Canvas(bitmap));
      PointF at = map.toViewPoint(mapPoint.x, mapPoint.y);
      return bitmap.getPixel(Math.round(at.x), Math.round(at.y));
   }

   /** Taps the row of a table page (the image of an image row) at section and row. */
   static void tapRow(Fragment page, int section, int row) throws Exception {
      tapRow(page, section, row, false);
   }

   /** Taps the row's accessory (its "more" button) instead of the row. */
   static void tapAccessory(Fragment page, int section, int row) throws Exception {
      tapRow(page, section, row, true);
   }

   private static void tapRow(Fragment page, int section, int row, boolean accessory) throws Exception {
      // a table takes one tap a second
      ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
      RecyclerView list = find(page.getView(), RecyclerView.class);
      for (int i = 0; i < list.getChildCount(); i++) {
         BaseCellHolder holder = (BaseCellHolder) list.getChildViewHolder(list.getChildAt(i));
         IndexPath at = holder.currentItem();
         if (at != null && at.section == section && at.row == row) {
            View target = accessory ? holder.itemView.findViewById(R.id.rightImageView)
                  : holder instanceof TypedItemHolder ? ((TypedItemHolder) holder).view : holder.itemView;
            if (!target.isEnabled()) {
               throw new AssertionError("row " + section + "/" + row + " takes no tap");
            }
            target.performClick();
            settle(1000);
            return;
         }
      }
      throw new AssertionError("no row " + section + "/" + row + " on screen");
   }

   /** Taps the view showing this text (a button of a row) as a user does. */
   static void tapText(View root, String text) throws Exception {
      View view = viewWithText(root, text);
      if (view == null) {
         throw new AssertionError("no " + text + " on screen");
      }
      tapView(view);
   }

   static void tapView(View view) throws Exception {
      if (view == null || !view.isShown()) {
         throw new AssertionError(view + " is not on screen");
      }
      // a table takes one tap a second
      ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
      view.performClick();
      settle(1000);
   }

   /** The first view with this text under root. */
   static View viewWithText(View root, String text) {
      if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
         return root;
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   static <T> T find(View root, Class<T> type) {
      if (type.isInstance(root)) {
         return type.cast(root);
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** Location allowed and on; the system starts the location service when the app asks for it. */
   static LocationManager allowLocation(Context context) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      shadowOf(manager).setLocationEnabled(true);
      shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
      return manager;
   }

   static void runStartedLocationService() {
      Intent intent;
      while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
         if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
            Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
         }
      }
   }

   /**
    * Walks in a straight line in n fixes, stepMillis apart (the clock moving with them), ending
    * now.
    */
   static void walk(LocationManager manager, double lat0, double lon0, double alt0, double lat1, double lon1, double alt1, int n, long stepMillis) {
      long time = System.currentTimeMillis() - n * stepMillis;
      for (int i = 0; i < n; i++) {
         double f = i / (double) (n - 1);
         ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
         Location location = new Location(LocationManager.GPS_PROVIDER);
         location.setLatitude(lat0 + f * (lat1 - lat0));
         location.setLongitude(lon0 + f * (lon1 - lon0));
         location.setAltitude(alt0 + f * (alt1 - alt0));
         location.setAccuracy(5);
         location.setVerticalAccuracyMeters(4);
         location.setTime(time + i * stepMillis);
         location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
         shadowOf(manager).simulateLocation(location);
         ShadowLooper.idleMainLooper();
      }
   }

   /** The first view under root whose tag is tag. */
   static View viewWithTag(View root, Object tag) {
      if (tag.equals(root.getTag()) && root.isShown()) {
         return root;
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithTag(((ViewGroup) root).getChildAt(i), tag);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** A GPS fix at latitude, longitude. */
   static void fix(LocationManager manager, double latitude, double longitude) throws Exception {
      Location location = new Location(LocationManager.GPS_PROVIDER);
      location.setLatitude(latitude);
      location.setLongitude(longitude);
      location.setAccuracy(8);
      location.setAltitude(1850);
      location.setTime(System.currentTimeMillis());
      location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
      shadowOf(manager).simulateLocation(location);
      settle(500);
   }
}

package app.lifts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import app.home.MainActivity;
import app.receivers.MultiActionReceiver;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.welriria.activity.AppStart;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.app.LocationService;
import com.welriria.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What the tracking tests share: a start of the app as a new process sees it (the tracking, Strava,
 * Drive and region singletons bind to the application of the test that made them, and a JVM runs
 * many tests), the user's taps on alerts and rows, and a GPS that moves.
 */
public final class TrackingRun {
   private TrackingRun() {
   }

   private static ServiceController<LocationService> service;

   /** The controller of the activity the last start made (pause, resume, new intents). */
   public static ActivityController<MasterViewController> controller;

   /** Starts the app from its manifest with location permission granted and no singleton left from an earlier test. */
   public static MasterViewController start(String... permissions) throws Exception {
      return start(false, permissions);
   }

   /** As start, with the winter season chosen in the settings (pref_season "0", pref_manualseason). */
   public static MasterViewController startInWinter(String... permissions) throws Exception {
      return start(true, permissions);
   }

   private static MasterViewController start(boolean winter, String... permissions) throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
      if (permissions.length > 0) {
         shadowOf(app).grantPermissions(permissions);
      }
      // the location service an earlier test started (its 10 s timer) ends with that test's process
      if (service != null) {
         service.destroy();
         service = null;
      }
      LocationTracker.instance = null;
      StravaUploader.instance = null;
      DriveSyncManager.instance = null;
      DriveSyncManager.mirrorStarted = false;
      RegionManager.instance = null;
      RegionManager.locationUpdatesActive = false;
      RegionManager.lastRunCheckState = -1;
      RegionManager.lastLocationState = -1;
      ResortApplication.cloudHandler = null;
      ResortMap.initialized = false;
      // the activities earlier tests left running receive the app's broadcasts no more
      if (ResortApplication.eventBus != null) {
         Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
         receivers.setAccessible(true);
         for (Object receiver : new ArrayList<>(((Map<?, ?>) receivers.get(ResortApplication.eventBus)).keySet())) {
            if (receiver instanceof MultiActionReceiver && ((MultiActionReceiver) receiver).getHost() instanceof MainActivity) {
               ResortApplication.eventBus.unregisterReceiver((MultiActionReceiver) receiver);
            }
         }
      }
      ResortApplication.currentActivity = null;
      GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
      // AppCompat recreates the activities it knows on a day/night change (summer/winter): those
      // of earlier tests are no activities of this process
      Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
      delegates.setAccessible(true);
      ((java.util.Collection<?>) delegates.get(null)).clear();
      // FileProvider keeps the directories of the first application it served
      Field paths = FileProvider.class.getDeclaredField("sCache");
      paths.setAccessible(true);
      ((Map<?, ?>) paths.get(null)).clear();
      // the store the app reads: the first application's of this JVM (AppPrefs.prefs) once an
      // earlier test started the app; an install leaves the settings screens' defaults only
      SharedPreferences store = PreferenceManager.getDefaultSharedPreferences(app);
      if (ResortApplication.appContext != null) {
         store = AppPrefs.prefs;
         store.edit().clear().commit();
         SharedPreferences fresh = PreferenceManager.getDefaultSharedPreferences(app);
         for (int screen : new int[]{R.xml.preferences_main, R.xml.preferences_track, R.xml.preferences_refresh}) {
            PreferenceManager.setDefaultValues(app, screen, true);
         }
         for (String key : fresh.getAll().keySet()) {
            copy(key, fresh, store);
         }
      }
      if (winter) {
         // not the first start after the install (which takes the season from the calendar)
         int version = (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
         store.edit().putInt("versionNumber", version).putString("pref_season", "0").putBoolean("pref_manualseason", true).commit();
      }
      controller = AppStart.start(false);
      MasterViewController activity = controller.get();
      // the log list of this run's files
      TrackLogManager.INSTANCE.logCache.evictAll();
      TrackLogManager.INSTANCE.refreshSeasons();
      StartApp.settle(300);
      return activity;
   }

   private static final SharedPreferences.OnSharedPreferenceChangeListener[] links = new SharedPreferences.OnSharedPreferenceChangeListener[2];

   /**
    * The settings screens keep their values in this application's default preferences; once an
    * earlier test of the JVM started the app, AppPrefs.prefs is still the first application's.
    * Both then hold the same values, as the one store of a process does.
    */
   public static void linkSettingsStore() {
      SharedPreferences screens = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
      SharedPreferences app = AppPrefs.prefs;
      if (screens == app) {
         return;
      }
      screens.edit().clear().commit();
      for (Map.Entry<String, ?> e : app.getAll().entrySet()) {
         copy(e.getKey(), app, screens);
      }
      links[0] = (from, key) -> copy(key, from, app);
      links[1] = (from, key) -> copy(key, from, screens);
      screens.registerOnSharedPreferenceChangeListener(links[0]);
      app.registerOnSharedPreferenceChangeListener(links[1]);
   }

   private static void copy(String key, SharedPreferences from, SharedPreferences to) {
      Object value = from.getAll().get(key);
      SharedPreferences.Editor editor = to.edit();
      if (value == null) {
         editor.remove(key);
      } else if (value instanceof String) {
         editor.putString(key, (String) value);
      } else if (value instanceof Boolean) {
         editor.putBoolean(key, (Boolean) value);
      } else if (value instanceof Integer) {
         editor.putInt(key, (Integer) value);
      } else if (value instanceof Long) {
         editor.putLong(key, (Long) value);
      } else if (value instanceof Float) {
         editor.putFloat(key, (Float) value);
      }
      editor.commit();
   }

   /** The texts of the screen and of every dialog showing. */
   public static String texts(MainActivity activity) {
      StringBuilder out = new StringBuilder();
      StartApp.printTexts(activity.getWindow().getDecorView(), out);
      for (Fragment f : activity.fragmentManager.getFragments()) {
         if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
            out.append("-- ").append(f.getTag()).append(" --\n");
            StartApp.printTexts(((DialogFragment) f).getDialog().getWindow().getDecorView(), out);
         }
      }
      return out.toString();
   }

   /** The alert shown under this tag, or null. */
   public static AlertDialog alert(MainActivity activity, String tag) {
      Fragment f = activity.fragmentManager.findFragmentByTag(tag);
      if (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null || !((DialogFragment) f).getDialog().isShowing()) {
         return null;
      }
      return (AlertDialog) ((DialogFragment) f).getDialog();
   }

   /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the alert shown under this tag. */
   public static void press(MainActivity activity, String tag, int button) throws InterruptedException {
      AlertDialog dialog = alert(activity, tag);
      if (dialog == null) {
         throw new AssertionError("no alert " + tag + " in " + activity.fragmentManager.getFragments() + "\n" + texts(activity));
      }
      dialog.getButton(button).performClick();
      StartApp.settle(500);
   }

   /** A tap, a moment after the last one (table rows ignore taps within a second of each other). */
   public static void tap(View view) throws InterruptedException {
      ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
      view.performClick();
      StartApp.settle(500);
   }

   /** The host starts the location service the app asked for. */
   public static LocationService startLocationService() {
      Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (intent == null || !intent.getComponent().getClassName().equals(LocationService.class.getName())) {
         throw new AssertionError("the location service was not started: " + intent);
      }
      service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
      return service.get();
   }

   /** One GPS fix. */
   public static Location fix(double latitude, double longitude, double altitude, long time) {
      Location location = new Location(LocationManager.GPS_PROVIDER);
      location.setLatitude(latitude);
      location.setLongitude(longitude);
      location.setAltitude(altitude);
      location.setAccuracy(5);
      location.setVerticalAccuracyMeters(4);
      location.setTime(time);
      location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
      return location;
   }

   /**
    * Moves the device in a straight line in n steps of stepMillis, ending now: the GPS reports each
    * position (steps must be more than the 20 m the service asks for).
    */
   public static long move(double lat0, double lon0, double alt0, double lat1, double lon1, double alt1, int n, long startMillis, long stepMillis) {
      LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
      long time = startMillis;
      for (int i = 0; i < n; i++) {
         double f = n == 1 ? 0 : i / (double) (n - 1);
         ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
         shadowOf(manager).simulateLocation(fix(lat0 + f * (lat1 - lat0), lon0 + f * (lon1 - lon0), alt0 + f * (alt1 - alt0), time));
         ShadowLooper.idleMainLooper();
         time += stepMillis;
      }
      return time;
   }

   /** A saved track file as the recorder writes it (48-byte points) for the given fixes {time s since 2001, lat, lon, alt}. */
   public static File writeTrack(String name, double[][] points) throws Exception {
      StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
      for (double[] p : points) {
         ByteBuffer buffer = ByteBuffer.allocate(48);
         buffer.asDoubleBuffer().put(new double[]{p[0], p[1], p[2], p[3], 5, 4});
         xml.append("<data>").append(Base64.getEncoder().encodeToString(buffer.array())).append("</data>\n");
      }
      xml.append("</array>\n</plist>\n");
      File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
      }
      return file;
   }

   /** 15 August of the last winter season (June to October at Perisher) at 10:00 local time. */
   public static Date lastWinterDay() {
      Calendar day = Calendar.getInstance(TimeZone.getTimeZone("Australia/Sydney"));
      int year = day.get(Calendar.YEAR);
      day.clear();
      day.set(year, Calendar.AUGUST, 15, 10, 0);
      if (day.getTimeInMillis() > System.currentTimeMillis()) {
         day.add(Calendar.YEAR, -1);
      }
      return day.getTime();
   }

   /**
    * A ride up Village 8 Express (base -36.4040,148.4105 at 1700 m, top -36.4075,148.4150 at
    * 2020 m; 20 fixes 15 s apart) and a run down beside it back to the base (30 fixes 6 s apart),
    * from the given time.
    */
   public static double[][] rideAndRun(long startMillis) {
      double[][] points = new double[50][];
      for (int i = 0; i < 20; i++) {
         points[i] = new double[]{pointTime(startMillis + i * 15000L), -36.4040 - i * 0.0035 / 19, 148.4105 + i * 0.0045 / 19, 1700 + i * 320.0 / 19};
      }
      long top = startMillis + 19 * 15000L;
      for (int i = 0; i < 30; i++) {
         points[20 + i] = new double[]{pointTime(top + (i + 1) * 6000L), -36.4078 + i * 0.0040 / 29, 148.4152 - i * 0.0052 / 29, 2015 - i * 310.0 / 29};
      }
      return points;
   }

   /** The file name of a day's log, TrackLog_yy_MM_dd.plist (usable before the app starts). */
   public static String logName(Date day) {
      return new java.text.SimpleDateFormat("'TrackLog_'yy_MM_dd'.plist'").format(day);
   }

   /** Seconds since 2001-01-01 UTC, the time base of track points. */
   public static double pointTime(long millis) {
      return (millis - 978307200000L) / 1000.0;
   }
}

package com.welriria.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import app.lifts.AccountManager;

import com.welriria.apis.AccountDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * What a skier does besides tapping the screen, for the tests: moves with the phone (its GPS), has
 * track logs on it, has an account, and other skiers who use the same servers.
 */
public final class Skier {
   private Skier() {
   }

   /** Location allowed and on. */
   public static LocationManager allowLocation() {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
      LocationManager manager = gps();
      shadowOf(manager).setLocationEnabled(true);
      shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
      return manager;
   }

   private static LocationManager gps() {
      return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
   }

   /** One accurate GPS fix. */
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

   /** The GPS reports the skier at latitude, longitude now. */
   public static void at(double latitude, double longitude) throws InterruptedException {
      shadowOf(gps()).simulateLocation(fix(latitude, longitude, 1850, System.currentTimeMillis()));
      StartApp.settle(500);
   }

   /**
    * Moves in a straight line in n fixes stepMillis apart from startMillis, the clock moving with
    * them (steps must be more than the 20 m the service asks for); returns the time after the last.
    */
   public static long move(double lat0, double lon0, double alt0, double lat1, double lon1, double alt1, int n, long startMillis, long stepMillis) {
      long time = startMillis;
      for (int i = 0; i < n; i++) {
         double f = n == 1 ? 0 : i / (double) (n - 1);
         ShadowSystemClock.advanceBy(Duration.ofMillis(stepMillis));
         shadowOf(gps()).simulateLocation(fix(lat0 + f * (lat1 - lat0), lon0 + f * (lon1 - lon0), alt0 + f * (alt1 - alt0), time));
         ShadowLooper.idleMainLooper();
         time += stepMillis;
      }
      return time;
   }

   /** From the top of Village 8 Express down to the village (1.4 km), 40 fixes 5 s apart, ending now. */
   public static void skiToTheVillage() {
      move(-36.4075, 148.4150, 2020, -36.3958, 148.4111, 1708, 40, System.currentTimeMillis() - 200_000, 5000);
   }

   /** A saved track file as the recorder writes it (48-byte points) for the given fixes {time s since 2001, lat, lon, alt}. */
   public static File writeTrack(String name, double[][] points) throws Exception {
      StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n<array>\n");
      for (double[] p : points) {
         ByteBuffer buffer = ByteBuffer.allocate(48);
         buffer.asDoubleBuffer().put(new double[] {p[0], p[1], p[2], p[3], 5, 4});
         xml.append("<data>").append(Base64.getEncoder().encodeToString(buffer.array())).append("</data>\n");
      }
      xml.append("</array>\n</plist>\n");
      File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
      try (FileOutputStream out = new FileOutputStream(file)) {
         out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
      }
      return file;
   }

   /** Today's log of a walk down from the top of Village 8 Express an hour ago (30 fixes, 1.3 km). */
   public static File writeTodaysWalk() throws Exception {
      long start = System.currentTimeMillis() - 3_600_000;
      double[][] walk = new double[30][];
      for (int i = 0; i < 30; i++) {
         walk[i] = new double[] {pointTime(start + i * 6000L), -36.4075 + i * 0.0004, 148.4150 - i * 0.0001, 2020 - i * 10};
      }
      return writeTrack(logName(new Date()), walk);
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
         points[i] = new double[] {pointTime(startMillis + i * 15000L), -36.4040 - i * 0.0035 / 19, 148.4105 + i * 0.0045 / 19, 1700 + i * 320.0 / 19};
      }
      long top = startMillis + 19 * 15000L;
      for (int i = 0; i < 30; i++) {
         points[20 + i] = new double[] {pointTime(top + (i + 1) * 6000L), -36.4078 + i * 0.0040 / 29, 148.4152 - i * 0.0052 / 29, 2015 - i * 310.0 / 29};
      }
      return points;
   }

   /**
    * The file name of a day's log, TrackLog_yy_MM_dd.plist, the day in the resort's zone as the
    * app names it (usable before the app starts).
    */
   public static String logName(Date day) {
      SimpleDateFormat format = new SimpleDateFormat("'TrackLog_'yy_MM_dd'.plist'");
      format.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
      return format.format(day);
   }

   /** Seconds since 2001-01-01 UTC, the time base of track points. */
   public static double pointTime(long millis) {
      return (millis - 978307200000L) / 1000.0;
   }

   public static AccountDialogFragment accountDialog(MasterViewController activity) {
      return (AccountDialogFragment) activity.fragmentManager.findFragmentByTag("profileDialog");
   }

   /** Signs up as a new user through the account dialog (tab "New User"). */
   public static void signUp(MasterViewController activity, String name, String email, String password) throws Exception {
      submitAccountDialog(activity, name, email, password);
   }

   /** Signs out through "Manage Account" - "Sign Out". */
   public static void signOut(MasterViewController activity) throws Exception {
      AccountManager.getInstance().showManageDialog(activity, true);
      StartApp.settle(500);
      StartApp.choose(activity, "ManageProfileAlert", 1);
      StartApp.press(activity, "ProfileActionAlert", android.content.DialogInterface.BUTTON_POSITIVE);
   }

   /** Signs in through the account dialog (tab "Returning User"). */
   public static void signIn(MasterViewController activity, String email, String password) throws Exception {
      submitAccountDialog(activity, null, email, password);
   }

   /** Fills in the account dialog, on "New User" with a name, else on "Returning User", and submits it. */
   private static void submitAccountDialog(MasterViewController activity, String name, String email, String password) throws Exception {
      AccountManager.getInstance().showManageDialog(activity, false);
      StartApp.settle(500);
      AccountDialogFragment dialog = accountDialog(activity);
      dialog.modeTabs.getTabAt(name != null ? 0 : 1).select();
      if (name != null) {
         dialog.nameField.setText(name);
         dialog.confirmPasswordField.setText(password);
      }
      dialog.emailField.setText(email);
      dialog.passwordField.setText(password);
      dialog.primaryButton.performClick();
      StartApp.settle(2500);
   }

   /**
    * An HTTP call to the local server as another device sends it: https://host/path. The reply's
    * JSON object (empty if none) with its status under "httpStatus", its text under "text".
    */
   public static JSONObject call(String method, String hostAndPath, String authorization, String type, byte[] body) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL(StartApp.server().url() + "/" + hostAndPath).openConnection();
      connection.setRequestMethod(method);
      if (authorization != null) {
         connection.setRequestProperty("Authorization", authorization);
      }
      if (body != null) {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", type);
         try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
         }
      }
      int code = connection.getResponseCode();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
         if (in != null) {
            in.transferTo(bytes);
         }
      }
      String text = bytes.toString(StandardCharsets.UTF_8.name());
      JSONObject reply = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
      return reply.put("httpStatus", code).put("text", text);
   }

   /** A call to the leaderboard API (api.slopeguide.example/api/v1/path) with a bearer token. */
   public static JSONObject api(String method, String path, String token, String json) throws Exception {
      return call(method, "api.slopeguide.example/api/v1/" + path, token == null ? null : "Bearer " + token, "application/json",
            json == null ? null : json.getBytes(StandardCharsets.UTF_8));
   }

   /** A token for the app, as the app's start obtains one. */
   public static String appToken() throws Exception {
      return call("POST", "api.app-backend.example/api/v1/auth?app_id=PERISHER", null, "application/json", new byte[0]).getString("token");
   }

   /** Another skier, known to the leaderboard (not to this device's sign-in): returns the user token. */
   public static String otherSkier(String externalId, String name, String email) throws Exception {
      api("POST", "users", appToken(), new JSONObject().put("user", new JSONObject().put("external_id", externalId)
            .put("display_name", name).put("email_address", email).put("resort_identifier", "PERISHER")).toString());
      return api("POST", "auth?user_external_id=" + externalId, null, "").getString("token");
   }
}

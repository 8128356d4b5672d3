package app.lifts;

import android.content.ContentProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.welriria.activity.MasterViewController;
import com.welriria.activity.StartApp;
import com.welriria.apis.AccountDialogFragment;
import com.welriria.app.R;
import com.welriria.core.RTConfigManagerInitializer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.home.AlertFragment;

/**
 * Test steps shared by the account, leaderboard, group, push, ticket and access tests: a fresh app
 * start (the singletons of these jobs outlive a Robolectric test, so they start again), the account
 * dialog as a user fills it, alerts by tag, texts on screen, and plain HTTP to the local server.
 */
public final class AppSession {
   private AppSession() {
   }

   /** The app's start from the manifest (StartApp.launch), keeping the activity's controller. */
   public static ActivityController<MasterViewController> start(Intent intent) throws Exception {
      // calls still running from an earlier test end there, not in this one
      if (ResponseCache.client != null) {
         ResponseCache.client.dispatcher().cancelAll();
         settle(500);
      }
      Context context = RuntimeEnvironment.getApplication();
      if (ResortApplication.appContext != null) {
         // AppPrefs holds the first test's preferences for the life of the JVM: a new install has
         // only the settings' defaults
         SharedPreferences.Editor prefs = AppPrefs.prefs.edit().clear();
         for (int xml : new int[] {R.xml.preferences_main, R.xml.preferences_track, R.xml.preferences_refresh}) {
            PreferenceManager.setDefaultValues(context, xml, true);
         }
         for (Map.Entry<String, ?> entry : PreferenceManager.getDefaultSharedPreferences(context).getAll().entrySet()) {
            if (entry.getValue() instanceof Boolean) {
               prefs.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else if (entry.getValue() instanceof String) {
               prefs.putString(entry.getKey(), (String) entry.getValue());
            }
         }
         prefs.commit();
      }
      // the app's event bus is a library singleton: the earlier tests' receivers go with it. The
      // process lifecycle, started by an earlier test, replays its start into the app's start
      // before the bus is set there, so the new bus is in place from the beginning.
      Field bus = LocalBroadcastManager.class.getDeclaredField("mInstance");
      bus.setAccessible(true);
      bus.set(null, null);
      ResortApplication.eventBus = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
      FirebaseAuth.getInstance().signOut();
      AccountManager.instance = null;
      LeaderboardManager.instance = null;
      PushManager.instance = null;
      TicketManager.instance = null;
      LocationTracker.instance = null;
      ResortApplication.lifecycleInitialized = false;
      ResortApplication.currentActivity = null;
      ResortApplication.spinnerFragment = null;
      ResortApplication.startedActivities.clear();
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
      for (ProviderInfo provider : info.providers) {
         Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
      }
      if (ResortApplication.appContext != context) {
         // androidx.startup keeps what it ran in a static instance and skips it in a later test of
         // this JVM: the app's own start runs on this test's application as on a new process
         new RTConfigManagerInitializer().create(context);
      }
      if (intent == null) {
         intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      }
      ActivityController<MasterViewController> controller = Robolectric.buildActivity(MasterViewController.class, intent).setup();
      settle(2000);
      return controller;
   }

   /**
    * Lets the main looper and the app's HTTP threads run for the given time; the main looper's clock
    * moves on with it, so the app's delayed steps (debounces, retries, polls) come due as they would.
    */
   public static void settle(long millis) throws InterruptedException {
      long end = System.currentTimeMillis() + millis;
      do {
         Thread.sleep(50);
         ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
      } while (System.currentTimeMillis() < end);
      ShadowLooper.idleMainLooper();
   }

   public static MasterViewController launch() throws Exception {
      return start(null).get();
   }

   public static Fragment top(MasterViewController activity) {
      return activity.fragmentManager.findFragmentById(R.id.screen);
   }

   public static String texts(View view) {
      StringBuilder out = new StringBuilder();
      StartApp.printTexts(view, out);
      return out.toString();
   }

   public static String screenTexts(MasterViewController activity) {
      return texts(top(activity).getView());
   }

   /** The texts of a whole list, scrolled through from the top as a user does. */
   public static String listTexts(RecyclerView list) throws InterruptedException {
      StringBuilder out = new StringBuilder();
      list.scrollToPosition(0);
      settle(100);
      do {
         out.append(texts(list));
         list.scrollBy(0, list.getHeight() / 2);
         settle(100);
      } while (list.canScrollVertically(1));
      return out.append(texts(list)).toString();
   }

   /** The alert shown under this tag (MainActivity.showAlert), or null. */
   public static AlertDialog alert(MasterViewController activity, String tag) {
      AlertFragment fragment = (AlertFragment) activity.fragmentManager.findFragmentByTag(tag);
      return fragment != null && fragment.alert.isShowing() ? fragment.alert : null;
   }

   public static String alertTexts(MasterViewController activity, String tag) {
      AlertDialog dialog = alert(activity, tag);
      return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
   }

   public static void press(MasterViewController activity, String tag, int button) throws Exception {
      alert(activity, tag).getButton(button).performClick();
      settle(1500);
   }

   /** Taps an item of the list alert under this tag. */
   public static void choose(MasterViewController activity, String tag, int item) throws Exception {
      AlertDialog dialog = alert(activity, tag);
      dialog.getListView().performItemClick(dialog.getListView().getChildAt(item), item, item);
      settle(1000);
   }

   public static AccountDialogFragment accountDialog(MasterViewController activity) {
      return (AccountDialogFragment) activity.fragmentManager.findFragmentByTag("profileDialog");
   }

   /** Signs up as a new user through the account dialog (tab "New User"). */
   public static void signUp(MasterViewController activity, String name, String email, String password) throws Exception {
      AccountManager.getInstance().showManageDialog(activity, false);
      settle(500);
      AccountDialogFragment dialog = accountDialog(activity);
      dialog.modeTabs.getTabAt(0).select();
      dialog.nameField.setText(name);
      dialog.emailField.setText(email);
      dialog.passwordField.setText(password);
      dialog.confirmPasswordField.setText(password);
      dialog.primaryButton.performClick();
      settle(2500);
   }

   /** Signs out through "Manage Account" - "Sign Out". */
   public static void signOut(MasterViewController activity) throws Exception {
      AccountManager.getInstance().showManageDialog(activity, true);
      settle(500);
      choose(activity, "ManageProfileAlert", 1);
      press(activity, "ProfileActionAlert", DialogInterface.BUTTON_POSITIVE);
   }

   /** Signs in through the account dialog (tab "Returning User"). */
   public static void signIn(MasterViewController activity, String email, String password) throws Exception {
      AccountManager.getInstance().showManageDialog(activity, false);
      settle(500);
      AccountDialogFragment dialog = accountDialog(activity);
      dialog.modeTabs.getTabAt(1).select();
      dialog.emailField.setText(email);
      dialog.passwordField.setText(password);
      dialog.primaryButton.performClick();
      settle(2500);
   }

   /** An HTTP call to the local server: https://host/path as the app's client sends it there. */
   public static JSONObject call(String method, String hostAndPath, String token, String body) throws Exception {
      HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("server.url") + "/" + hostAndPath).openConnection();
      connection.setRequestMethod(method);
      if (token != null) {
         connection.setRequestProperty("Authorization", "Bearer " + token);
      }
      if (body != null) {
         connection.setDoOutput(true);
         connection.setRequestProperty("Content-Type", "application/json");
         try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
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
      reply.put("httpStatus", code);
      return reply;
   }

   public static JSONObject api(String method, String path, String token, String body) throws Exception {
      return call(method, "api.slopeguide.example/api/v1/" + path, token, body);
   }

   /** A token for the app, as the app's start obtains one. */
   public static String appToken() throws Exception {
      return call("POST", "api.app-backend.example/api/v1/auth?app_id=PERISHER", null, "").getString("token");
   }

   /** Another skier, known to the leaderboard (not to this device's sign-in): returns the user token. */
   public static String otherSkier(String externalId, String name, String email) throws Exception {
      api("POST", "users", appToken(), new JSONObject().put("user", new JSONObject().put("external_id", externalId)
            .put("display_name", name).put("email_address", email).put("resort_identifier", "PERISHER")).toString());
      return api("POST", "auth?user_external_id=" + externalId, null, "").getString("token");
   }
}

package com.welriria.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import app.ResortReport;
import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.CamsManager;
import app.lifts.ConditionsData;
import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.DriveSyncManager;
import app.lifts.EmptyActionCallback;
import app.lifts.EventLoader;
import app.lifts.LeaderboardManager;
import app.lifts.LiftStatus;
import app.lifts.LocationTracker;
import app.lifts.NoticeManager;
import app.lifts.PushManager;
import app.lifts.RegionManager;
import app.lifts.ResortApplication;
import app.lifts.ResortMap;
import app.lifts.ResponseCache;
import app.lifts.StravaUploader;
import app.lifts.TicketManager;
import app.lifts.TrackLogManager;
import app.lifts.TrackSummary;
import app.lifts.WaitTimeReporter;
import app.touch.Dispatcher2;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.v_2;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.TagsBundle;
import com.welriria.apis.BaseCellHolder;
import com.welriria.apis.IndexPath;
import com.welriria.apis.MapFragment;
import com.welriria.apis.TrackViewController;
import com.welriria.apis.TypedItemHolder;
import com.welriria.app.LocationService;
import com.welriria.app.R;
import com.welriria.cells.BaseCell;
import com.welriria.core.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import model.Dictionary;
import model.JsonArray;

import okhttp3.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.LocalServer;

/**
 * The app's start command (README): starts the local server, then under Robolectric the launcher
 * activity that the manifest names, opens the page named by -Dpage (a controllerName or
 * fragmentTitle of the MasterViews plist) from the page list, prints the texts on screen and writes
 * target/screens/&lt;page&gt;.png.
 * <p>
 * Also the one start of the app for every test, and what a user does on any page. Robolectric runs
 * many tests in one class loader, like one process that never ends, while each test gets a new
 * application. Every start here is the start of a new process for this test's application: what
 * the earlier process left in the statics of the app and of its libraries is dropped first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
   private static LocalServer server;
   private static Application serverApp;
   private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

   /** This test's local server (one for each test; server.url points the app at it). */
   public static LocalServer server() throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      if (serverApp != app) {
         if (server != null) {
            server.stop();
         }
         server = LocalServer.startForApp();
         serverApp = app;
      }
      return server;
   }

   /** The requests to hostAndPrefix from now on ("host/path?query"); the server's data answers them. */
   public static List<String> requests(String hostAndPrefix) throws Exception {
      List<String> requests = new CopyOnWriteArrayList<>();
      server().route(hostAndPrefix, call -> {
         StringBuilder query = new StringBuilder();
         for (Map.Entry<String, String> e : call.query.entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=').append(e.getValue());
         }
         requests.add(call.host + "/" + call.path + query);
         return null;
      });
      return requests;
   }

   /** A first start after the install. */
   public static MasterViewController launch() throws Exception {
      return start(null, false).get();
   }

   /** A start after the user chose the winter season in the settings. */
   public static MasterViewController launchInWinter() throws Exception {
      return start(null, true).get();
   }

   /**
    * The app's start as the host does it in a new process of a new install: the content providers
    * the manifest declares (androidx.startup's InitializationProvider runs
    * RTConfigManagerInitializer), then the activity of the intent (null: the launcher activity),
    * created, started and resumed. winter: the settings chose the winter season before. kept: pairs of
    * key and string value that this version of the app stored before.
    */
   public static ActivityController<MasterViewController> start(Intent intent, boolean winter, String... kept) throws Exception {
      newProcess(true);
      if (winter || kept.length > 0) {
         Context context = RuntimeEnvironment.getApplication();
         int version = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
         SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("versionNumber", version);
         if (winter) {
            prefs.putBoolean("pref_manualseason", true).putString("pref_season", "0");
         }
         for (int i = 0; i < kept.length; i += 2) {
            prefs.putString(kept[i], kept[i + 1]);
         }
         prefs.commit();
      }
      return run(intent);
   }

   /** The same install started again in a new process: its settings, files and sign-ins kept. */
   public static ActivityController<MasterViewController> restart() throws Exception {
      newProcess(false);
      return run(null);
   }

   private static ActivityController<MasterViewController> run(Intent intent) throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      // the device: a phone with OpenGL ES 3.0 (and ARCore, the stand-in's answer)
      ConfigurationInfo device = new ConfigurationInfo();
      device.reqGlEsVersion = 0x30000;
      shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(device);
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
      for (ProviderInfo provider : info.providers) {
         Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
      }
      if (listLogs) {
         listLogs = false;
         TrackLogManager.INSTANCE.refreshSeasons();
      }
      if (intent == null) {
         intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      }
      Class<? extends Activity> launcher = Class.forName(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
            .getComponent().getClassName()).asSubclass(Activity.class);
      @SuppressWarnings("unchecked")
      ActivityController<MasterViewController> controller = (ActivityController<MasterViewController>) Robolectric.buildActivity(launcher, intent).setup();
      settle(1500);
      return controller;
   }

   /**
    * The state of a new process for this test's application. The first start in the JVM has it
    * already; after an earlier start, the statics of the app and of its libraries still hold the
    * earlier process (its application, activities, receivers, singletons, HTTP calls, store).
    * install: a new install (no preference left; the sign-ins gone).
    */
   private static void newProcess(boolean install) throws Exception {
      Application app = RuntimeEnvironment.getApplication();
      server();
      for (ServiceController<? extends Service> service : services) {
         try {
            service.destroy();
         } catch (RuntimeException stopped) {
            // the app stopped it itself
         }
      }
      services.clear();
      if (ResortApplication.appContext == null) {
         return;
      }
      endHttpCalls();
      // the host: androidx.startup, WorkManager, the process lifecycle, the app's bus, AppCompat, FileProvider
      setStatic(AppInitializer.class, "sInstance", null);
      WorkManagerImpl work = (WorkManagerImpl) getStatic(WorkManagerImpl.class, "sDefaultInstance");
      if (work != null) {
         for (Object executor : new Object[] {work.getConfiguration().getExecutor(), work.getConfiguration().getTaskExecutor()}) {
            ((ExecutorService) executor).shutdown();
         }
      }
      setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
      setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
      ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
      set(owner, "mRegistry", new LifecycleRegistry(owner));
      set(owner, "mStartedCounter", 0);
      set(owner, "mResumedCounter", 0);
      set(owner, "mPauseSent", true);
      set(owner, "mStopSent", true);
      ((java.util.concurrent.atomic.AtomicBoolean) getStatic(Class.forName("androidx.lifecycle.LifecycleDispatcher"), "sInitialized")).set(false);
      List<?> callbacks = (List<?>) get(app, "mActivityLifecycleCallbacks");
      synchronized (callbacks) {
         callbacks.removeIf(c -> c instanceof ResortApplication || c.getClass().getName().startsWith("androidx.lifecycle."));
      }
      // the receivers the earlier process registered go; those of the manifest stay
      List<String> declared = new ArrayList<>();
      for (android.content.pm.ActivityInfo receiver : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
         declared.add(receiver.name);
      }
      for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
         if (!declared.contains(registered.broadcastReceiver.getClass().getName())) {
            app.unregisterReceiver(registered.broadcastReceiver);
         }
      }
      if (ResortApplication.connectivityManager != null) {
         try {
            ResortApplication.connectivityManager.unregisterNetworkCallback(ResortApplication.activityTracker);
         } catch (IllegalArgumentException notRegistered) {
            // the network callback of this app object was never registered
         }
      }
      setStatic(LocalBroadcastManager.class, "mInstance", null);
      ((java.util.Collection<?>) getStatic(AppCompatDelegate.class, "sActivityDelegates")).clear();
      AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
      ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
      // the SDKs' stand-ins (the accounts are the auth server's: they stay)
      FirebaseAuth auth = FirebaseAuth.getInstance();
      setStatic(FirebaseAuth.class, "instance", null);
      ((Map<Object, Object>) get(FirebaseAuth.getInstance(), "accounts")).putAll((Map<?, ?>) get(auth, "accounts"));
      if (!install) {
         set(FirebaseAuth.getInstance(), "currentUser", auth.getCurrentUser());
      } else {
         setStatic(com.google.android.gms.auth.api.signin.GoogleSignIn.class, "signedInAccount", null);
      }
      for (String standIn : new String[] {"com.google.firebase.analytics.FirebaseAnalytics", "com.google.firebase.FirebaseApp",
            "com.google.firebase.installations.FirebaseInstallations", "com.google.firebase.appcheck.FirebaseAppCheck", "com.pushwoosh.Pushwoosh",
            "androidx.emoji2.text.EmojiCompat"}) {
         Class<?> c = Class.forName(standIn);
         for (Field f : c.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
               f.setAccessible(true);
               f.set(null, null);
            }
         }
      }
      // one store of preferences for the process: the one AppPrefs holds is this application's
      SharedPreferences store = AppPrefs.prefs;
      ((Map<?, ?>) get(store, "mListeners")).clear();
      if (install) {
         store.edit().clear().commit();
         // androidx.preference's own store of which defaults it has set goes with the install
         app.getSharedPreferences(PreferenceManager.KEY_HAS_SET_DEFAULT_VALUES, Context.MODE_PRIVATE).edit().clear().commit();
      }
      SharedPreferences own = PreferenceManager.getDefaultSharedPreferences(app);
      if (own != store) {
         Map<File, Object> files = ((Map<String, Map<File, Object>>) getStatic(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache")).get(app.getPackageName());
         for (File file : new ArrayList<>(files.keySet())) {
            if (files.get(file) == own) {
               files.put(file, store);
            }
         }
      }
      // the app's statics
      ResortApplication.instance = null;
      ResortApplication.currentActivity = null;
      ResortApplication.spinnerFragment = null;
      ResortApplication.eventBus = null;
      ResortApplication.resortConfigCall = null;
      ResortApplication.cloudHandler = null;
      ResortApplication.configDict = null;
      ResortApplication.lifecycleInitialized = false;
      ResortApplication.foreground = false;
      ResortApplication.running = false;
      ResortApplication.firstRun = true;
      ResortApplication.arSupported = false;
      ResortApplication.uploadLocalLogs = false;
      ResortApplication.startedActivities.clear();
      for (String flag : new String[] {"flagB", "flagC", "flagD", "flagE", "flagE2", "flagF", "flagH", "flagY", "flagZ"}) {
         setStatic(ResortApplication.class, flag, false);
      }
      setStatic(ResortApplication.class, "flagD2", 0);
      ResortMap.initialized = false;
      AccountManager.instance = null;
      CamsManager.instance = null;
      ConditionsData.instance = null;
      ConditionsData.useSiUnits = false;
      ConditionsData.refreshInterval = 0;
      ContactsManager.instance = null;
      DriveSyncManager.instance = null;
      DriveSyncManager.mirrorStarted = false;
      EmptyActionCallback.instance = null;
      EventLoader.instance = null;
      LeaderboardManager.instance = null;
      LiftStatus.instance = null;
      LiftStatus.statusSummary = null;
      LiftStatus.currentTitle = null;
      LiftStatus.refreshIntervalMs = 0;
      LocationTracker.instance = null;
      NoticeManager.instance = null;
      PushManager.instance = null;
      PushManager.pushLink = "";
      RegionManager.instance = null;
      RegionManager.locationUpdatesActive = false;
      RegionManager.lastRunCheckState = -1;
      RegionManager.lastLocationState = -1;
      ResortReport.instance = null;
      ResortReport.refreshInterval = 0;
      StravaUploader.instance = null;
      TicketManager.instance = null;
      Dispatcher2.instance = null;
      Dispatcher2.manager = null;
      v_2.e = null;
      v_2.f = null;
      MapFragment.cacheDir = null;
      MapFragment.gltfCopied = false;
      MapFragment.summerMode = false;
      BaseCell.pa = null;
      DataUtils.monthFormat = null;
      WaitTimeReporter.INSTANCE.pendingReport = null;
      // TrackLogManager's one instance lists the logs again, as when its class is first used
      TrackLogManager tracks = TrackLogManager.INSTANCE;
      tracks.logCache.evictAll();
      tracks.logStats = new TrackSummary();
      tracks.seasonLogStats = new TrackSummary();
      listLogs = true;
   }

   private static boolean listLogs;

   /** The earlier process's HTTP calls end (cancelled) and their answers are handled there. */
   private static void endHttpCalls() throws Exception {
      OkHttpClient client = ResponseCache.client;
      if (client == null) {
         return;
      }
      client.dispatcher().cancelAll();
      long end = System.currentTimeMillis() + 3000;
      while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) {
         Thread.sleep(20);
      }
      for (int i = 0; i < 10; i++) {
         try {
            ShadowLooper.idleMainLooper();
            break;
         } catch (RuntimeException earlierProcess) {
            // the earlier process fails on its own objects; this one starts anyway
         }
      }
      client.connectionPool().evictAll();
      // built again on the new process's files
      ResponseCache.client = null;
   }

   /**
    * Lets the app's HTTP threads answer and the main looper run for the given time, its clock
    * moving with the real time, so that the app's delayed steps (debounces, retries, polls) come
    * due as on a device.
    */
   public static void settle(long millis) throws InterruptedException {
      long start = System.currentTimeMillis();
      long last = start;
      ShadowLooper.idleMainLooper();
      do {
         Thread.sleep(50);
         long now = System.currentTimeMillis();
         ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
         last = now;
      } while (last - start < millis);
   }

   /** Opens a page as a user does: the page list's item whose controllerName or title is given. */
   public static void openPage(MasterViewController activity, String page) throws InterruptedException {
      JsonArray pages = activity.pageRegistry;
      for (int i = 0; i < pages.items.size(); i++) {
         Dictionary entry = (Dictionary) pages.get(i);
         if (page.equals(entry.getString("controllerName")) || page.equals(entry.getString("fragmentTitle"))) {
            ListView list = activity.findViewById(R.id.page_list);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            settle(1500);
            return;
         }
      }
      throw new IllegalArgumentException("no page " + page + " in MasterViews");
   }

   /** Opens My Tracks; on the first visit the logs are kept on this device (not on Google Drive). */
   public static TrackViewController openMyTracks(MasterViewController activity) throws InterruptedException {
      openPage(activity, "TrackViewController");
      if (alert(activity, "DriveAlert") != null) {
         press(activity, "DriveAlert", AlertDialog.BUTTON_NEGATIVE);
      }
      return (TrackViewController) top(activity);
   }

   /** Taps the "2d" or "3d" button of today's log on My Tracks: the day's runs on a map. */
   public static void tapTrackMap(TrackViewController tracks, String which) throws InterruptedException {
      RecyclerView list = find(tracks.getView(), RecyclerView.class);
      list.scrollToPosition(list.getAdapter().getItemCount() - 1);
      settle(300);
      tap(findTagged(tracks.getView(), which));
   }

   /** The page on screen. */
   public static Fragment top(MasterViewController activity) {
      return activity.fragmentManager.findFragmentById(R.id.screen);
   }

   public static void printTexts(View view, StringBuilder out) {
      if (view.getVisibility() != View.VISIBLE) {
         return;
      }
      if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
         out.append(((TextView) view).getText()).append('\n');
      }
      if (view instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i), out);
         }
      }
   }

   /** The visible texts under view, one a line. */
   public static String texts(View view) {
      StringBuilder out = new StringBuilder();
      printTexts(view, out);
      return out.toString();
   }

   /** The visible texts of the page on screen. */
   public static String pageTexts(MasterViewController activity) {
      return texts(top(activity).getView());
   }

   /** The texts of the activity's window and of every dialog it shows. */
   public static String screenTexts(Activity activity) {
      StringBuilder out = new StringBuilder();
      printTexts(activity.getWindow().getDecorView(), out);
      for (Fragment f : ((MasterViewController) activity).fragmentManager.getFragments()) {
         Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
         if (dialog != null && dialog.isShowing()) {
            out.append("-- ").append(f.getTag()).append(" --\n");
            printTexts(dialog.getWindow().getDecorView(), out);
         }
      }
      return out.toString();
   }

   /** The texts of the dialog shown last, or "" if it is not showing. */
   public static String dialogTexts() {
      Dialog dialog = ShadowDialog.getLatestDialog();
      return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
   }

   /** The alert shown under this tag (MainActivity.showAlert), or null. */
   public static AlertDialog alert(MasterViewController activity, String tag) {
      Fragment f = activity.fragmentManager.findFragmentByTag(tag);
      Dialog dialog = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
      return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
   }

   public static String alertTexts(MasterViewController activity, String tag) {
      AlertDialog dialog = alert(activity, tag);
      return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
   }

   /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the alert shown under this tag. */
   public static void press(MasterViewController activity, String tag, int button) throws InterruptedException {
      AlertDialog dialog = alert(activity, tag);
      if (dialog == null) {
         throw new AssertionError("no alert " + tag + " in\n" + screenTexts(activity));
      }
      dialog.getButton(button).performClick();
      settle(1000);
   }

   /** Taps an item of the list alert shown under this tag. */
   public static void choose(MasterViewController activity, String tag, int item) throws InterruptedException {
      ListView list = alert(activity, tag).getListView();
      list.performItemClick(list.getChildAt(item), item, item);
      settle(1000);
   }

   /** Closes the dialog and the popup shown last (a sheet or hint over the page). */
   public static void closeDialogs() {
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

   /** The app comes back to the foreground (its feeds refresh then). */
   public static void foreground() throws InterruptedException {
      ResortApplication.broadcastIntent(".appToForeground");
      settle(1500);
   }

   /** Picks an item of the options menu (the toolbar's: the page's items and the app's). */
   public static void menu(MasterViewController activity, int itemId) throws InterruptedException {
      activity.toolbar.getMenu().performIdentifierAction(itemId, 0);
      settle(1000);
   }

   /** A user's tap: pages drop a tap that follows the last one within a second, so a second passes first. */
   public static void tap(View view) throws InterruptedException {
      if (view == null || !view.isShown()) {
         throw new AssertionError(view + " is not on screen");
      }
      ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
      view.performClick();
      settle(1000);
   }

   /** Taps the view showing this text. */
   public static void tapText(View root, String text) throws InterruptedException {
      View view = find(root, text);
      if (view == null) {
         throw new AssertionError("no " + text + " in\n" + texts(root));
      }
      tap(view);
   }

   /** The first visible TextView under root whose text is text, or null. */
   public static TextView find(View root, String text) {
      if (root.getVisibility() != View.VISIBLE) {
         return null;
      }
      if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
         return (TextView) root;
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** The first view under root of this type, or null. */
   public static <T> T find(View root, Class<T> type) {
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

   /** The first view on screen under root whose tag is tag, or null. */
   public static View findTagged(View root, Object tag) {
      if (tag.equals(root.getTag()) && root.isShown()) {
         return root;
      }
      if (root instanceof ViewGroup) {
         for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = findTagged(((ViewGroup) root).getChildAt(i), tag);
            if (found != null) {
               return found;
            }
         }
      }
      return null;
   }

   /** The texts of every row of a page's list, scrolled through as a user does. */
   public static String listTexts(Fragment page) throws InterruptedException {
      RecyclerView list = find(page.getView(), RecyclerView.class);
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
         list.scrollToPosition(i);
         settle(50);
         RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
         if (holder != null) {
            printTexts(holder.itemView, out);
         }
      }
      return out.toString();
   }

   /** Taps the row at this position of a page's list (the image of an image row). */
   public static void tapRow(Fragment page, int position) throws InterruptedException {
      RecyclerView list = find(page.getView(), RecyclerView.class);
      list.scrollToPosition(position);
      settle(50);
      tap(rowTarget(list.findViewHolderForAdapterPosition(position)));
   }

   /** Taps the row at section and row of a table page. */
   public static void tapRow(Fragment page, int section, int row) throws InterruptedException {
      tap(rowTarget(row(page, section, row)));
   }

   /** Taps the accessory (the "more" button) of the row at section and row. */
   public static void tapAccessory(Fragment page, int section, int row) throws InterruptedException {
      tap(row(page, section, row).itemView.findViewById(R.id.rightImageView));
   }

   private static View rowTarget(RecyclerView.ViewHolder holder) {
      return holder instanceof TypedItemHolder && ((TypedItemHolder) holder).view.hasOnClickListeners() ? ((TypedItemHolder) holder).view : holder.itemView;
   }

   private static BaseCellHolder row(Fragment page, int section, int row) {
      RecyclerView list = find(page.getView(), RecyclerView.class);
      for (int i = 0; i < list.getChildCount(); i++) {
         BaseCellHolder holder = (BaseCellHolder) list.getChildViewHolder(list.getChildAt(i));
         IndexPath at = holder.currentItem();
         if (at != null && at.section == section && at.row == row) {
            return holder;
         }
      }
      throw new AssertionError("no row " + section + "/" + row + " on screen");
   }

   /** A single tap on the map at a point of the map image. */
   public static void tapMap(MapView map, PointF mapPoint) throws InterruptedException {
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

   /** Touch and hold in the middle of the map. */
   public static void holdMap(MapView map) throws InterruptedException {
      long time = SystemClock.uptimeMillis();
      float x = map.getWidth() / 2f;
      float y = map.getHeight() / 2f;
      map.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
      ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
      map.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
      settle(300);
   }

   /** The colour the screen shows at a point of the map image. */
   public static int colorAt(MapView map, PointF mapPoint) {
      View frame = (View) map.getParent();
      Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
      frame.draw(new Canvas(bitmap));
      PointF at = map.toViewPoint(mapPoint.x, mapPoint.y);
      return bitmap.getPixel(Math.round(at.x), Math.round(at.y));
   }

   /** The value of a tag the app stored with Pushwoosh, or -9 without one. */
   public static int pushTag(String name) throws InterruptedException {
      TagsBundle[] tags = new TagsBundle[1];
      Pushwoosh.getInstance().getTags(result -> tags[0] = result.getData());
      settle(200);
      return tags[0].getInt(name, -9);
   }

   /** The host starts the services the app asked it to start; returns the location service. */
   public static LocationService startedLocationService() {
      LocationService location = null;
      Intent intent;
      while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
         if (intent.getComponent().getClassName().equals(LocationService.class.getName())) {
            ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
            services.add(service);
            location = service.get();
         }
      }
      if (location == null) {
         throw new AssertionError("the location service was not started");
      }
      return location;
   }

   public static File screenshot(View root, String name) throws Exception {
      Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(bitmap));
      File file = new File("target/screens/" + name + ".png");
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      return file;
   }

   private static Field field(Class<?> type, String name) throws NoSuchFieldException {
      for (Class<?> c = type; c != null; c = c.getSuperclass()) {
         try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f;
         } catch (NoSuchFieldException notHere) {
            // look in the superclass
         }
      }
      throw new NoSuchFieldException(type.getName() + "." + name);
   }

   private static Object getStatic(Class<?> type, String name) throws Exception {
      return field(type, name).get(null);
   }

   private static void setStatic(Class<?> type, String name, Object value) throws Exception {
      field(type, name).set(null, value);
   }

   private static Object get(Object owner, String name) throws Exception {
      return field(owner.getClass(), name).get(owner);
   }

   private static void set(Object owner, String name, Object value) throws Exception {
      field(owner.getClass(), name).set(owner, value);
   }

   @Test
   public void start() throws Exception {
      MasterViewController activity = launch();
      String page = System.getProperty("page", "Home");
      if (!page.equals("Home")) {
         openPage(activity, page);
      }
      View root = activity.getWindow().getDecorView();
      System.out.println("== " + page + " ==\n" + screenTexts(activity) + "== screen: " + screenshot(root, page));
   }
}

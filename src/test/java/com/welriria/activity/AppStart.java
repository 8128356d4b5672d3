package com.welriria.activity;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.AppInitializer;

import com.welriria.app.R;
import com.welriria.core.RTConfigManagerInitializer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.lifts.AppPrefs;
import app.lifts.ConditionsData;
import app.lifts.EventLoader;
import app.lifts.LiftStatus;
import app.lifts.NoticeManager;
import app.lifts.ResortApplication;
import app.receivers.MultiActionReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The app's start for the tests of the start, home, conditions, lifts and events jobs. Robolectric
 * keeps one class loader for many tests, like a process that stays alive: its feed singletons keep
 * their data, but androidx.startup would not run RTConfigManagerInitializer again (its AppInitializer
 * remembers it) and the process lifecycle would go on counting the activities of earlier tests, so
 * the app would keep the application and activity of an earlier test and never see itself go to the
 * background. The start runs here as StartApp.launch() runs it, after a return to the state of a
 * process whose activities are all gone, with new feed managers.
 */
public final class AppStart {
   private AppStart() {
   }

   /** newInstall: no preference left from an earlier start (first run after install). */
   public static MasterViewController launch(boolean newInstall) throws Exception {
      return start(newInstall).get();
   }

   /** As launch, keeping the activity's controller (pause, resume, stop). */
   public static ActivityController<MasterViewController> start(boolean newInstall) throws Exception {
      Context context = RuntimeEnvironment.getApplication();
      rerunStartup(context);
      // (before the first start of this class loader there is nothing to drop)
      if (ResortApplication.appContext != null) {
         newProcessLifecycle(context);
         if (newInstall) {
            // what an install leaves: the settings screens' defaults (pref_*) only
            for (String key : AppPrefs.prefs.getAll().keySet()) {
               if (!key.startsWith("pref_")) {
                  AppPrefs.prefs.edit().remove(key).commit();
               }
            }
         }
         // the season of the calendar, whatever season an earlier test chose
         AppPrefs.prefs.edit().remove("pref_manualseason").commit();
         ResortApplication.lifecycleInitialized = false;
         // the activity of the earlier test is gone, and with it its spinner
         if (ResortApplication.currentActivity != null) {
            ResortApplication.eventBus.unregisterReceiver(ResortApplication.currentActivity.blockStateReceiver);
         }
         ResortApplication.currentActivity = null;
         ResortApplication.spinnerFragment = null;
         // nor does AppCompat know them any more (a day/night switch would rebuild them)
         Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
         delegates.setAccessible(true);
         ((Collection<?>) delegates.get(null)).clear();
         // the feed managers of a new process: Robolectric drops the replies an ended test was
         // still waiting for, which would leave the old ones loading for ever
         forgetReceiversOf(ConditionsData.instance, LiftStatus.instance, EventLoader.instance, NoticeManager.instance);
         ConditionsData.instance = null;
         LiftStatus.instance = null;
         EventLoader.instance = null;
         NoticeManager.instance = null;
      }
      PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
      for (ProviderInfo provider : info.providers) {
         Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
      }
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      ActivityController<MasterViewController> controller = Robolectric.buildActivity(MasterViewController.class, intent).setup();
      StartApp.settle(1500);
      return controller;
   }

   /**
    * androidx.startup runs each initializer once per class loader: a new AppInitializer for this
    * test's application, knowing the library initializers as done, runs RTConfigManagerInitializer again.
    */
   @SuppressWarnings("unchecked")
   private static void rerunStartup(Context context) throws Exception {
      Field instance = AppInitializer.class.getDeclaredField("sInstance");
      instance.setAccessible(true);
      AppInitializer old = (AppInitializer) instance.get(null);
      instance.set(null, null);
      if (old != null) {
         Field done = AppInitializer.class.getDeclaredField("mInitialized");
         done.setAccessible(true);
         Map<Class<?>, Object> kept = new HashMap<>((Map<Class<?>, Object>) done.get(old));
         kept.remove(RTConfigManagerInitializer.class);
         ((Map<Class<?>, Object>) done.get(AppInitializer.getInstance(context))).putAll(kept);
      }
   }

   /** Takes the broadcast receivers that these (old) managers registered off the app's bus. */
   @SuppressWarnings("unchecked")
   public static void forgetReceiversOf(Object... owners) throws Exception {
      Field f = LocalBroadcastManager.class.getDeclaredField("mReceivers");
      f.setAccessible(true);
      Map<BroadcastReceiver, ?> receivers = (Map<BroadcastReceiver, ?>) f.get(ResortApplication.eventBus);
      List<BroadcastReceiver> gone = new ArrayList<>();
      synchronized (receivers) {
         for (BroadcastReceiver receiver : receivers.keySet()) {
            if (receiver instanceof MultiActionReceiver && Arrays.asList(owners).contains(((MultiActionReceiver) receiver).getHost())) {
               gone.add(receiver);
            }
         }
      }
      for (BroadcastReceiver receiver : gone) {
         ResortApplication.eventBus.unregisterReceiver(receiver);
      }
   }

   /**
    * The process lifecycle (ProcessLifecycleOwner) counts the activities of the application it was
    * attached to: it is told that the activities of earlier tests are gone (the process goes to the
    * background), loses the app objects of earlier starts, and counts this test's activities.
    */
   @SuppressWarnings("unchecked")
   private static void newProcessLifecycle(Context context) throws Exception {
      ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
      Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
      observers.setAccessible(true);
      List<LifecycleObserver> apps = new ArrayList<>();
      for (Map.Entry<?, ?> entry : (Iterable<Map.Entry<?, ?>>) observers.get(owner.getLifecycle())) {
         if (entry.getKey() instanceof ResortApplication) {
            apps.add((LifecycleObserver) entry.getKey());
         }
      }
      for (LifecycleObserver app : apps) {
         owner.getLifecycle().removeObserver(app);
      }
      for (String counter : new String[] {"mStartedCounter", "mResumedCounter"}) {
         Field f = ProcessLifecycleOwner.class.getDeclaredField(counter);
         f.setAccessible(true);
         f.setInt(owner, 0);
      }
      for (String step : new String[] {"dispatchPauseIfNeeded", "dispatchStopIfNeeded"}) {
         Method m = ProcessLifecycleOwner.class.getDeclaredMethod(step);
         m.setAccessible(true);
         m.invoke(owner);
      }
      Method attach = ProcessLifecycleOwner.class.getDeclaredMethod("attach", Context.class);
      attach.setAccessible(true);
      attach.invoke(owner, context);
   }

   public static Fragment top(MasterViewController activity) {
      return activity.fragmentManager.findFragmentById(R.id.screen);
   }

   /** The visible texts under view, one a line. */
   public static String texts(View view) {
      StringBuilder out = new StringBuilder();
      StartApp.printTexts(view, out);
      return out.toString();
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

   /** The texts of every row of a table page, scrolled through as a user does. */
   public static String tableTexts(Fragment page) throws InterruptedException {
      RecyclerView list = page.getView().findViewById(R.id.tableView);
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
         list.scrollToPosition(i);
         StartApp.settle(50);
         RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
         if (holder != null) {
            StartApp.printTexts(holder.itemView, out);
         }
      }
      return out.toString();
   }

   /** Taps the row at adapter position i of a table page. */
   public static void tapRow(Fragment page, int i) throws InterruptedException {
      RecyclerView list = page.getView().findViewById(R.id.tableView);
      list.scrollToPosition(i);
      StartApp.settle(50);
      tap(list.findViewHolderForAdapterPosition(i).itemView);
   }

   /** A user's tap: pages drop a tap that follows the last one within a second, so a second passes first. */
   public static void tap(View view) throws InterruptedException {
      ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
      view.performClick();
      StartApp.settle(1000);
   }
}

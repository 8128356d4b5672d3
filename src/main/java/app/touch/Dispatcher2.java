/*
 * Dispatches several unrelated callbacks through one object that holds a fixed kind tag and an
 * untyped target. Each entry point casts target to the type it expects, and the network, touch and
 * toString paths also branch on kind. The static helpers lazily create a kind 17 instance whose
 * constructor registers the ".tracking" notification channel and stores the shared
 * NotificationManager; buildTrackingNotification posts to that channel, so one of those helpers
 * must run first. The OkHttp callbacks update CamsManager, ContactsManager or NoticeManager state
 * and post follow-up work to ResortApplication.mainHandler. The remaining members drive analytics
 * sessions, consent maps, cached settings and log routing.
 */
package app.touch;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.measurement.zzr;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.welriria.apis.DeferredTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import l5.w_2;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import t3.A0_2;
import t3.A_2;
import t3.K1_2;
import t3.P0_2;
import t3.S_2;
import t3.U_2;
import t3.c0_2;
import t3.i0_2;
import t3.o0_2;
import t3.p1_2;
import t3.x0_2;
import t3.y_2;
import t3.z0_2;

import app.lifts.AppPrefs;
import app.lifts.CallbackTask;
import app.lifts.CamsManager;
import app.lifts.ContactsManager;
import app.lifts.DataUtils;
import app.lifts.DriveSyncManager;
import app.lifts.LocationTracker;
import app.lifts.NoticeManager;
import app.lifts.ResortApplication;

import com.welriria.core.MapView;
import com.welriria.core.TouchImageView;

/**
 * One class serving several unrelated roles, selected by kind. Each method casts target to the
 * type its kind stores. Kind 3 holds a UUID, 4 an EnumMap of consent sources, 5 an x0_2 status, 11
 * the settings File, 13 a CamsManager, 14 a ContactsManager, 17 a channel helper, 18 a MapView, 19
 * nothing, and any other kind a ConcurrentHashMap. The notice callbacks handle NoticeManager for
 * any kind other than 13 and 14. Kinds 3, 4, 5 and 11 and the session and log members are library
 * code (media, Analytics, Crashlytics) that R8 merged in; no app code calls them.
 */
public final class Dispatcher2 implements zzr, K1_2, Callback, OnCompleteListener, TouchImageView.OnTouchImageViewListener {

   /**
    * Created lazily with kind 17, so its target is the channel helper. The first access also
    * creates the notification channel.
    */
   public static Dispatcher2 instance;
   /**
    * The system notification manager (active notifications, channels), set with instance.
    */
   public static NotificationManager manager;
   /**
    * Fixed at construction. Only toString, onFailure, onResponse and onMove read it; every other
    * method casts target without checking kind, so calling one on an instance of the wrong kind
    * throws ClassCastException.
    */
   public final int kind;
   // payload whose type depends on kind
   public Object target;


   /**
    * Stores target exactly as given, with no check that it matches kind. This is how callers
    * attach a manager such as CamsManager, ContactsManager, NoticeManager, DriveSyncManager or
    * MapView.
    */
   public Dispatcher2(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The first call, or the first getInstance call, builds the channel as a side effect. The cast
    * holds only while instance still has kind 17.
    */
   public static NotificationManagerCompat getChannelHelper() {
      if (instance == null) {
         instance = new Dispatcher2(17);
      }

      return (NotificationManagerCompat)instance.target;
   }

   /**
    * Computes the current status as 0 for allowed and -1 for blocked. On API 33 and above, a
    * stored 1 is kept as is and is never rechecked here. No branch of this method produces 1
    * itself.
    */
   public static void syncNotificationStatus() {
      int savedStatus = AppPrefs.getInt("notificationStatus");
      int status;
      if (Build.VERSION.SDK_INT >= 33) {
         if (savedStatus == 1) {
            status = savedStatus;
         } else {
            // checkSelfPermission returns 0 when granted and -1 when denied, the same values the
            // pre-33 branch uses.
            status = ContextCompat.checkSelfPermission(ResortApplication.appContext, "android.permission.POST_NOTIFICATIONS");
         }
      } else if (getChannelHelper().areNotificationsEnabled()) {
         status = 0;
      } else {
         // Only the disabled branch touches this flag. The enabled branch never sets it back to
         // true.
         AppPrefs.putBool("android.permission.POST_NOTIFICATIONS", false);
         status = -1;
      }

      // Dates are rescheduled only on a change. Becoming 0 sets backGroundLocCheckDate two days of
      // sessionTimeout (one day) ahead. Leaving 0 sets notificationCheckDate fourteen days ahead.
      if (status != savedStatus) {
         // putInt takes the value first and the key second.
         AppPrefs.putInt(status, "notificationStatus");
         if (status == 0) {
            // The long literal makes the product a long, so a large timeout cannot overflow int.
            // With a one-day timeout, the check date lands 48 hours from now.
            long checkTime = System.currentTimeMillis() + ResortApplication.sessionTimeout * 2L;
            AppPrefs.putDate("backGroundLocCheckDate", new Date(checkTime));
         } else if (savedStatus == 0) {
            long checkTime = System.currentTimeMillis() + ResortApplication.sessionTimeout * 14L;
            AppPrefs.putDate("notificationCheckDate", new Date(checkTime));
         }
      }

   }

   /**
    * Shares the lazy creation with getChannelHelper, so whichever helper is called first sets up
    * the channel and the manager field.
    */
   public static Dispatcher2 getInstance() {
      if (instance == null) {
         instance = new Dispatcher2(17);
      }

      return instance;
   }

   /**
    * Only noteType 3 (Stop, Resume) and 4 (Start Tracking) get action buttons, and only while a
    * tracker (the main activity, whose receiver hears them) exists. Any type other than 1 sets the
    * number to 1.
    */
   public static Notification buildTrackingNotification(String ticker, String title, int noteType, String message) {
      Context context = ResortApplication.appContext;
      Intent intent = new Intent(LocationTracker.manageLoggingAction);
      // Resolves the launcher activity of this package, so tapping the notification opens that
      // activity with manageLoggingAction and the extras below.
      String className = context.getPackageManager().getLaunchIntentForPackage(ResortApplication.packageName).getComponent()
            .getClassName();
      intent.setClassName(context, className);
      intent.putExtra("noteType", noteType);
      intent.putExtra("title", title);
      intent.putExtra("message", message);
      // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
      PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 201326592);
      NotificationCompat.Action firstAction = null;
      NotificationCompat.Action secondAction = null;
      if (ResortApplication.currentActivity != null && (noteType == 3 || noteType == 4)) {
         if (noteType == 3) {
            // All broadcasts use request code 0. They stay distinct PendingIntents only because
            // each carries a different action.
            // They go to this package only, where the main activity's receiver hears them.
            PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, new Intent(LocationTracker.stopLoggingAction).setPackage(context.getPackageName()), 201326592);
            firstAction = new NotificationCompat.Action(IconCompat.createWithResource(context, 2131231365), "Stop", stopIntent);
            PendingIntent resumeIntent = PendingIntent.getBroadcast(context, 0, new Intent(LocationTracker.restoreGpsAction).setPackage(context.getPackageName()), 201326592);
            secondAction = new NotificationCompat.Action(IconCompat.createWithResource(context, 2131231365), "Resume", resumeIntent);
         } else {
            PendingIntent startIntent = PendingIntent.getBroadcast(context, 0, new Intent(LocationTracker.startLoggingAction).setPackage(context.getPackageName()), 201326592);
            secondAction = new NotificationCompat.Action(IconCompat.createWithResource(context, 2131231365), "Start Tracking", startIntent);
         }
      }

      // ".tracking" is the channel created by the kind 17 constructor. On Android 8 and above it
      // must exist before the notification is posted.
      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ".tracking");
      builder.setSmallIcon(2131231365);
      Bitmap bitmap = null;
      try {
         bitmap = BitmapFactory.decodeResource(ResortApplication.resources, 2131755008);
      } catch (OutOfMemoryError e) {
         // the large icon is optional
      }

      builder.setLargeIcon(bitmap);
      // Tints the small icon and accents with the data store's accent colour.
      builder.setColor(ResortApplication.dataStore.accentColor);
      builder.setContentTitle(title);
      builder.setContentText(message);
      builder.setTicker(ticker);
      // On Android 8 and above, the channel's importance governs instead. The channel is created
      // with importance 4, IMPORTANCE_HIGH.
      builder.setPriority(NotificationCompat.PRIORITY_HIGH);
      builder.setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE);
      builder.setAutoCancel(true);
      builder.setCategory(NotificationCompat.CATEGORY_ALARM);
      builder.setContentIntent(contentIntent);
      builder.setNumber(noteType != 1 ? 1 : 0);
      if (firstAction != null) {
         builder.addAction(firstAction);
      }

      if (secondAction != null) {
         builder.addAction(secondAction);
      }

      return builder.build();
   }

   /**
    * Only a string of exactly one character is mapped through A0_2.e. For example, "x" becomes
    * A0_2.e('x'), while null, "" and "ab" all become UNINITIALIZED. The result is wrapped as a
    * kind 5 instance.
    */
   public static Dispatcher2 forSymbol(String symbol) {
      x0_2 status;
      if (!TextUtils.isEmpty(symbol) && symbol.length() <= 1) {
         status = A0_2.e(symbol.charAt(0));
      } else {
         status = x0_2.UNINITIALIZED;
      }

      return new Dispatcher2(status, 5);
   }

   /**
    * Needs a P0_2 target. A non-empty origin always throws. An empty or null origin records the
    * params as an "_err" event with origin "auto", stamped with wall-clock time.
    */
   @Override
   public void a(String origin, String name, Bundle params) {
      P0_2 events = (P0_2)this.target;
      if (!TextUtils.isEmpty(origin)) {
         // getClass() here, and on the clocks below, only forces an exception when the reference
         // is null.
         events.getClass();
         throw new IllegalStateException("Unexpected call on client side");
      } else {
         ((o0_2)events.a_4).k.getClass();
         events.z("auto", "_err", params, true, true, System.currentTimeMillis());
      }
   }

   public t5.a_2 parseSettings(JSONObject json) throws JSONException {
      // getInt throws JSONException when "settings_version" is missing or not a number. Version 3
      // selects y_2(15); any other value, for example 2, logs an error and falls back to A_2(14).
      int version = json.getInt("settings_version");
      Object transform;
      if (version != 3) {
         StringBuilder message = new StringBuilder("Could not determine SettingsJsonTransform for settings version ");
         message.append(version);
         message.append(". Using default settings values.");
         Log.e("FirebaseCrashlytics", message.toString(), (Throwable)null);
         transform = new A_2(14);
      } else {
         transform = new y_2(15);
      }

      // Both transforms are cast to t5.b_2, and target must be a w_2 at this point.
      return ((t5.b_2)transform).f((w_2)this.target, json);
   }

   public void onAppForeground() {
      // Needs a p1_2 target. prefs.E(now) decides whether the stored session has expired. If it
      // has, the expiry flag l is set, and a new session starts at once only when this process's
      // importance is 100, IMPORTANCE_FOREGROUND.
      p1_2 session = (p1_2)this.target;
      session.u();
      o0_2 host = (o0_2)session.a_4;
      c0_2 prefs = host.e;
      o0_2.j(prefs);
      DefaultClock clock = host.k;
      clock.getClass();
      if (prefs.E(System.currentTimeMillis())) {
         c0_2 currentPrefs = host.e;
         o0_2.j(currentPrefs);
         currentPrefs.l.b(true);
         // getMyMemoryState fills in the importance of the calling process.
         ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
         ActivityManager.getMyMemoryState(processInfo);
         if (processInfo.importance == 100) {
            U_2 logger = host.f;
            o0_2.l(logger);
            logger.n.a("Detected application was in foreground");
            clock.getClass();
            this.startSession(System.currentTimeMillis());
         }

      }
   }

   /**
    * When E(time) reports expiry, this sets flag l and calls host.q().z(). It then always records
    * time in p. A session starts whenever l is set, whether it was set just now or left over from
    * an earlier call, because startSession is the only code here that clears it.
    */
   public void checkSessionTimeout(long time) {
      p1_2 session = (p1_2)this.target;
      session.u();
      session.y();
      o0_2 host = (o0_2)session.a_4;
      c0_2 prefs = host.e;
      o0_2.j(prefs);
      if (prefs.E(time)) {
         o0_2.j(prefs);
         prefs.l.b(true);
         host.q().z();
      }

      o0_2.j(prefs);
      // Records the last activity time even when no session starts.
      prefs.p.h(time);
      if (prefs.l.a()) {
         this.startSession(time);
      }

   }

   /**
    * Translates a numeric code into a source and replaces any earlier entry for consentType. Both
    * -20 and 0 map to API, and an unlisted code such as 10 maps to UNSET.
    */
   public void setConsentStatus(z0_2 consentType, int v) {
      t3.h_2 source;
      switch(v) {
         case -30:
            source = t3.h_2.TCF;
            break;
         case -20:
            source = t3.h_2.API;
            break;
         case -10:
            source = t3.h_2.MANIFEST;
            break;
         case 0:
            source = t3.h_2.API;
            break;
         case 30:
            source = t3.h_2.INITIALIZATION;
            break;
         default:
            source = t3.h_2.UNSET;
      }
      ((EnumMap)this.target).put(consentType, source);
   }

   @Override
   public void onComplete(Task task) {
      // Needs a DriveSyncManager target. The task's result is never read, so success and failure
      // both clear the account and sign-in flag and turn cloud use off with 0.
      DriveSyncManager driveManager = ((DriveSyncManager) this.target);
      driveManager.account = null;
      driveManager.signingIn = false;
      ResortApplication.setUseCloud(0);
   }

   @Override
   public String toString() {
      String result;
      switch(this.kind) {
         case 4:
            // Kind 4 output is "1" followed by each consent source's a field, in z0_2 declaration
            // order. An absent type contributes UNSET's value, so the order of put calls never
            // changes the string. All other kinds use Object.toString.
            StringBuilder builder = new StringBuilder("1");
            z0_2[] consentTypes = z0_2.values();

            for(z0_2 consentType: consentTypes){
                t3.h_2 source = (t3.h_2)((EnumMap)this.target).get(consentType);
                if (source == null) {
                   source = t3.h_2.UNSET;
                }

                builder.append(source.a);
             }

            result = builder.toString();
            break;
         default:
            result = super.toString();
      }

      return result;
   }

   /**
    * Needs an i0_2 target. Level minus one picks the channel: 1 goes to m, 4 to n, and 2 and 5
    * pick among three channels by service and remote. For example, level 5 with service false and
    * remote true logs to i. Level 3, like any unlisted level, falls through to l.
    */
   @Override
   public void zza(int level, String message, List args, boolean service, boolean remote) {
      i0_2 source = (i0_2)this.target;
      S_2 channel;
      switch(level - 1) {
         case 0:
            U_2 logger = ((o0_2)source.a_4).f;
            o0_2.l(logger);
            channel = logger.m;
            break;
         case 1:
            if (service) {
               U_2 serviceLogger = ((o0_2)source.a_4).f;
               o0_2.l(serviceLogger);
               channel = serviceLogger.g;
            } else if (!remote) {
               U_2 localLogger = ((o0_2)source.a_4).f;
               o0_2.l(localLogger);
               channel = localLogger.h;
            } else {
               U_2 remoteLogger = ((o0_2)source.a_4).f;
               o0_2.l(remoteLogger);
               channel = remoteLogger.f;
            }
            break;
         case 3:
            U_2 infoLogger = ((o0_2)source.a_4).f;
            o0_2.l(infoLogger);
            channel = infoLogger.n;
            break;
         case 4:
            if (service) {
               U_2 serviceLogger = ((o0_2)source.a_4).f;
               o0_2.l(serviceLogger);
               channel = serviceLogger.j;
            } else if (!remote) {
               U_2 localLogger = ((o0_2)source.a_4).f;
               o0_2.l(localLogger);
               channel = localLogger.k;
            } else {
               U_2 remoteLogger = ((o0_2)source.a_4).f;
               o0_2.l(remoteLogger);
               channel = remoteLogger.i;
            }
            break;
         default:
            U_2 defaultLogger = ((o0_2)source.a_4).f;
            o0_2.l(defaultLogger);
            channel = defaultLogger.l;
      }

      // One to three args use the matching overload. Zero args, or more than three, log only the
      // message and drop the args.
      switch(args.size()) {
         case 1:
            // The single-argument overload takes the argument before the message, unlike c and d.
            channel.b(args.get(0), message);
            break;
         case 2:
            channel.c(message, args.get(0), args.get(1));
            break;
         case 3:
            channel.d(message, args.get(0), args.get(1), args.get(2));
            break;
         default:
            channel.a(message);
      }

   }

   /**
    * Nothing happens unless host.d() is true. The session id is startTime in whole seconds, so
    * 5,250 ms gives 5. The id is set as the "_sid" property and stored in q, then an "_s" event
    * carrying it is logged. A non-empty stored referrer adds an "_ssr" event.
    */
   public void startSession(long startTime) {
      p1_2 session = (p1_2)this.target;
      session.u();
      o0_2 host = (o0_2)session.a_4;
      if (host.d()) {
         c0_2 prefs = host.e;
         o0_2.j(prefs);
         prefs.p.h(startTime);
         host.k.getClass();
         // elapsedRealtime is used only for the log line. Stored times and events use startTime.
         long elapsed = SystemClock.elapsedRealtime();
         U_2 logger = host.f;
         o0_2.l(logger);
         logger.n.b(elapsed, "Session started, time");
         Long sessionId = startTime / 1000L;
         P0_2 events = host.m;
         o0_2.k(events);
         events.F(startTime, sessionId, "auto", "_sid");
         o0_2.j(prefs);
         prefs.q.h(sessionId);
         // Clearing the flag stops checkSessionTimeout from starting another session until E
         // reports expiry again.
         prefs.l.b(false);
         Bundle sessionParams = new Bundle();
         sessionParams.putLong("_sid", sessionId);
         o0_2.k(events);
         events.C("auto", "_s", sessionParams, startTime);
         String referrer = prefs.v.g();
         if (!TextUtils.isEmpty(referrer)) {
            Bundle referrerParams = new Bundle();
            referrerParams.putString("_ffr", referrer);
            o0_2.k(events);
            events.C("auto", "_ssr", referrerParams, startTime);
         }
      }

   }

   /**
    * Stores the status directly, with no code translation, and replaces any earlier entry for
    * consentType.
    */
   public void setConsent(z0_2 consentType, t3.h_2 status) {
      ((EnumMap)this.target).put(consentType, status);
   }

/**
 * Needs a File target, such as the one the kind 11 constructor builds. A missing file, or any read
 * or JSON error, yields null. The finally block closes the stream on every path, including when
 * fis was never opened.
 */
public JSONObject readCachedSettings() {
    FileInputStream fis = null;
    try {
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null);
        }

        JSONObject cachedSettings;
        File settingsFile = null;
        try {
            settingsFile = (File) this.target;
            if (!settingsFile.exists()) {
                if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                    Log.v("FirebaseCrashlytics", "Settings file does not exist.", null);
                }
                cachedSettings = null;
            } else {
                fis = new FileInputStream(settingsFile);
                // Reads the whole file into one string before parsing it.
                String settingsJsonStr = l5.f_2.i(fis);
                cachedSettings = new JSONObject(settingsJsonStr);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
            cachedSettings = null;
        }
        return cachedSettings;
    } finally {
        l5.f_2.b(fis, "Error while closing settings cache file.");
    }
}

   @Override
   public void onFailure(Call call, IOException error) {
      // Each kind prints the trace and resets its busy flag so a later fetch can run. Only cams
      // and contacts post a DeferredTask to the main thread. The notice branch posts nothing and,
      // unlike onResponse, leaves lastNoticeCheck untouched.
      switch(this.kind) {
         case 13:
            error.printStackTrace();
            CamsManager camsManager = (CamsManager)this.target;
            ResortApplication.mainHandler.post(new DeferredTask(6));
            camsManager.fetchInProgress = false;
            break;
         case 14:
            error.printStackTrace();
            ContactsManager contactsManager = (ContactsManager)this.target;
            ResortApplication.mainHandler.post(new DeferredTask(7));
            contactsManager.loaded = false;
            break;
         default:
            error.printStackTrace();
            NoticeManager noticeManager = (NoticeManager)this.target;
            noticeManager.noticeShown = false;
      }

   }

    /**
     * OkHttp delivers this on its own worker thread, which is why every UI-facing step is posted
     * to mainHandler.
     */
    @Override
    public void onResponse(Call call, Response response) {
        ResponseBody body;
        boolean successful;
        String etag;
        boolean handled;
        switch (this.kind) {
            case 13:
                CamsManager camsManager = (CamsManager) this.target;
                successful = response.isSuccessful();
                body = response.body();
                if (successful) {
                    handled = false;
                    try {
                        // activeCams is reset before parsing, so only what parseCams adds remains.
                        // If parseCams throws, handled stays false and the failure task is posted.
                        // An exception after handled becomes true, such as a plist write error,
                        // skips the failure task.
                        camsManager.activeCams = new model.JsonArray(10);
                        handled = CamsManager.parseCams(camsManager, body.string());
                        if (handled) {
                            etag = response.header("ETag");
                            if (etag != null) {
                                AppPrefs.putString("lastCamsETag", etag);
                            }

                            camsManager.lastModified = new Date();
                            // The same null date is stored after a 304 response, so an unchanged
                            // list and a fresh list update this key identically.
                            AppPrefs.putDate("lastCamsCheck", (Date) null);
                            model.JsonArray cachedCams = (model.JsonArray) DataUtils.loadPlist(ResortApplication.cacheDir, "CamsList.plist");
                            // The plist is rewritten and the event sent only when the list differs
                            // from the cached copy.
                            if (!camsManager.activeCams.equals(cachedCams)) {
                                DataUtils.writePlist("CamsList.plist", camsManager.activeCams);
                                ResortApplication.mainHandler.post(() -> ResortApplication.broadcastIntent(CamsManager.camsUpdatedAction));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The body is closed to release the connection. A 304 Not Modified counts as
                    // handled without touching the cached data, while any other error status posts
                    // DeferredTask(6).
                    body.close();
                    if (response.code() == 304) {
                        AppPrefs.putDate("lastCamsCheck", (Date) null);
                        handled = true;
                    } else {
                        handled = false;
                    }
                }

                if (!handled) {
                    ResortApplication.mainHandler.post(new DeferredTask(6));
                }

                // Cleared on every path of the cams branch, matching onFailure.
                camsManager.fetchInProgress = false;
                break;
            case 14:
                ContactsManager contactsManager = (ContactsManager) this.target;
                successful = response.isSuccessful();
                body = response.body();
                if (successful) {
                    handled = false;
                    try {
                        // A null parse result leaves handled false and posts DeferredTask(7). All
                        // four ContactsManager and DataUtils steps work on the same contactGroups
                        // array from root, in this order.
                        model.Dictionary root = (model.Dictionary) DataUtils.parse(body.string());
                        if (root != null) {
                            ContactsManager.filterContacts((model.JsonArray) root.get("contactGroups"));
                            ContactsManager.pruneImageCache(contactsManager, (model.JsonArray) root.get("contactGroups"));
                            DataUtils.writePlist("ContactsRoot.plist", root);
                            ContactsManager.attachMapRects((model.JsonArray) root.get("contactGroups"));
                            etag = response.header("ETag");
                            if (etag != null) {
                                AppPrefs.putString("lastContactsETag", etag);
                            }

                            contactsManager.fileDate = new Date();
                            AppPrefs.putDate("lastContactsCheck", (Date) null);
                            handled = true;
                            // handled is set before the post, so an exception here still counts as
                            // handled. The parsed root travels to the main thread with code 0.
                            ResortApplication.mainHandler.post(new CallbackTask(this, root, 0));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    body.close();
                    if (response.code() == 304) {
                        AppPrefs.putDate("lastContactsCheck", (Date) null);
                        handled = true;
                    } else {
                        handled = false;
                    }
                }

                if (!handled) {
                    ResortApplication.mainHandler.post(new DeferredTask(7));
                }

                // Reset on every path of the contacts branch, as in onFailure.
                contactsManager.loaded = false;
                break;
            default:
                body = response.body();
                if (response.isSuccessful()) {
                    try {
                        String content = body.string();
                        // The ETag is saved before parsing, so a body that fails to parse still
                        // updates lastNoticeETag.
                        etag = response.header("ETag");
                        if (etag != null) {
                            AppPrefs.putString("lastNoticeETag", etag);
                        }

                        model.Dictionary notice = (model.Dictionary) DataUtils.parse(content);
                        // A null parse result is still posted, with code 5.
                        ResortApplication.mainHandler.post(new CallbackTask(this, notice, 5));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    body.close();
                }

                // Runs after every outcome, success or error status, for the notice kind.
                NoticeManager noticeManager = (NoticeManager) this.target;
                noticeManager.noticeShown = false;
                AppPrefs.putDate("lastNoticeCheck", (Date) null);
        }
    }

   /**
    * Copies the given entries into a new EnumMap, so later puts on either map do not affect the
    * other.
    */
   public Dispatcher2(EnumMap consents) {
      this.kind = 4;
      EnumMap copy = new EnumMap<>(z0_2.class);
      this.target = copy;
      copy.putAll(consents);
   }

   /**
    * Kind 4 starts with an empty consent map. Kind 17 builds the notification channel. Kind 19
    * leaves target null. Any other kind gets an empty ConcurrentHashMap with capacity 16.
    */
   public Dispatcher2(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            this.target = new EnumMap<>(z0_2.class);
            return;
         case 17:
            Context context = ResortApplication.appContext;
            NotificationManagerCompat channelHelper = NotificationManagerCompat.from(context);
            this.target = channelHelper;
            // Importance 4 is IMPORTANCE_HIGH, and lockscreen visibility 1 is VISIBILITY_PUBLIC,
            // so the full notification shows on the lock screen.
            NotificationChannel channel = new NotificationChannel(".tracking", "Tracking & Sharing", 4);
            channel.setLockscreenVisibility(1);
            channel.enableVibration(true);
            channel.setShowBadge(true);
            // Set only here, so manager stays null until the first kind 17 instance exists.
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            // remove channels left over from older versions
            manager.deleteNotificationChannel(ResortApplication.packageName + "_on");
            manager.deleteNotificationChannel(ResortApplication.packageName + "_off");
            manager.deleteNotificationChannel("glympse_message_channel");
            manager.deleteNotificationChannel("glympse_channel");
            manager.deleteNotificationChannel("glympse_user_msg_channel");
            return;
         case 19:
            return;
         default:
            this.target = new ConcurrentHashMap<>(16);
      }
   }

   /**
    * Points at "com.crashlytics.settings.json" inside the directory held in settingsDirs.d.
    * readCachedSettings reads this file.
    */
   public Dispatcher2(r5.c_2 settingsDirs) {
      this.kind = 11;
      this.target = new File((File) settingsDirs.d, "com.crashlytics.settings.json");
   }

   /**
    * Only schemeType is kept. version, data and keyIds are ignored.
    */
   public Dispatcher2(UUID schemeType, int version, byte[] data, UUID[] keyIds) {
      this.kind = 3;
      this.target = schemeType;
   }

   /**
    * Kind 18 is a MapView's touch listener: after the map is panned or zoomed, its overlay is told.
    */
   @Override
   public void onMove() {
      if (this.kind == 18) {
         ((MapView) this.target).overlay.mapMoved();
      }
   }
}

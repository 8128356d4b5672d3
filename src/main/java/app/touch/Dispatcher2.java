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
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welriria.apis.DeferredTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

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
 * type its kind stores. Kind 3 holds a UUID, 4 an EnumMap of consent sources, 5 a consent status,
 * 11 the settings File, 13 a CamsManager, 14 a ContactsManager, 17 the notification manager
 * helper, 18 a MapView, 19 nothing, and any other kind a ConcurrentHashMap. The notice callbacks
 * handle NoticeManager for any kind other than 13 and 14. The Analytics and Crashlytics members
 * (kinds 3, 4, 5, 11 and the session helpers) are the libraries' own code that R8 merged in; no
 * app code calls them, and they work on the Analytics stand-in.
 */
public final class Dispatcher2 implements Callback, OnCompleteListener, TouchImageView.OnTouchImageViewListener {

   /**
    * Created lazily with kind 17, so its target is the notification manager helper. The first
    * access also creates the notification channel.
    */
   public static Dispatcher2 instance;
   /**
    * The system notification manager (active notifications, channels), set with instance.
    */
   public static NotificationManager manager;
   public final int kind;
   // payload whose type depends on kind
   public Object target;


   public Dispatcher2(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }

   /**
    * The cast holds only while instance was built with kind 17.
    */
   public static NotificationManagerCompat getChannelHelper() {
      if (instance == null) {
         instance = new Dispatcher2(17);
      }

      return (NotificationManagerCompat)instance.target;
   }

   /**
    * On API 33 and above, a saved status of 1 is kept without checking again. Otherwise the
    * permission check result is stored as is. Below 33, 0 means notifications are enabled and -1
    * means disabled.
    */
   public static void syncNotificationStatus() {
      int savedStatus = AppPrefs.getInt("notificationStatus");
      int status;
      if (Build.VERSION.SDK_INT >= 33) {
         if (savedStatus == 1) {
            status = savedStatus;
         } else {
            status = ContextCompat.checkSelfPermission(ResortApplication.appContext, "android.permission.POST_NOTIFICATIONS");
         }
      } else if (getChannelHelper().areNotificationsEnabled()) {
         status = 0;
      } else {
         AppPrefs.putBool("android.permission.POST_NOTIFICATIONS", false);
         status = -1;
      }

      // Dates are rescheduled only on a change. Becoming 0 sets backGroundLocCheckDate two days
      // ahead. Leaving 0 sets notificationCheckDate fourteen days ahead.
      if (status != savedStatus) {
         // AppPrefs.putInt takes the value before the key.
         AppPrefs.putInt(status, "notificationStatus");
         if (status == 0) {
            long checkTime = System.currentTimeMillis() + ResortApplication.sessionTimeout * 2L;
            AppPrefs.putDate("backGroundLocCheckDate", new Date(checkTime));
         } else if (savedStatus == 0) {
            long checkTime = System.currentTimeMillis() + ResortApplication.sessionTimeout * 14L;
            AppPrefs.putDate("notificationCheckDate", new Date(checkTime));
         }
      }

   }

   public static Dispatcher2 getInstance() {
      if (instance == null) {
         instance = new Dispatcher2(17);
      }

      return instance;
   }

   /**
    * Only noteType 3 (Stop, Resume) and 4 (Start Tracking) get action buttons, and only while
    * the main activity, whose receiver hears them, exists. Any type other than 1 shows a count of
    * 1.
    */
   public static Notification buildTrackingNotification(String ticker, String title, int noteType, String message) {
      Context context = ResortApplication.appContext;
      Intent intent = new Intent(LocationTracker.manageLoggingAction);
      // getLaunchIntentForPackage returns null when the package has no launch activity, so this
      // requires one.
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
            // each carries a different action. They go to this package only, where the main
            // activity's receiver hears them.
            PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, new Intent(LocationTracker.stopLoggingAction).setPackage(context.getPackageName()), 201326592);
            firstAction = new NotificationCompat.Action(IconCompat.createWithResource(context, 2131231365), "Stop", stopIntent);
            PendingIntent resumeIntent = PendingIntent.getBroadcast(context, 0, new Intent(LocationTracker.restoreGpsAction).setPackage(context.getPackageName()), 201326592);
            secondAction = new NotificationCompat.Action(IconCompat.createWithResource(context, 2131231365), "Resume", resumeIntent);
         } else {
            PendingIntent startIntent = PendingIntent.getBroadcast(context, 0, new Intent(LocationTracker.startLoggingAction).setPackage(context.getPackageName()), 201326592);
            secondAction = new NotificationCompat.Action(IconCompat.createWithResource(context, 2131231365), "Start Tracking", startIntent);
         }
      }

      NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ".tracking");
      builder.setSmallIcon(2131231365);
      Bitmap bitmap = null;
      try {
         // decodeResource can also return null, so the null check below is needed besides the
         // catch.
         bitmap = BitmapFactory.decodeResource(ResortApplication.resources, 2131755008);
      } catch (OutOfMemoryError e) {
         // the large icon is optional
      }

      builder.setLargeIcon(bitmap);
      builder.setColor(ResortApplication.dataStore.accentColor);
      builder.setContentTitle(title);
      builder.setContentText(message);
      builder.setTicker(ticker);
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
    * Only a single-character symbol is kept as the consent status. Null, empty or longer strings
    * give "-", uninitialized.
    */
   public static Dispatcher2 forSymbol(String symbol) {
      String status;
      if (!TextUtils.isEmpty(symbol) && symbol.length() <= 1) {
         status = symbol;
      } else {
         status = "-";
      }

      return new Dispatcher2(status, 5);
   }

   /**
    * Only an empty origin is accepted. It is always logged as an "_err" event, and any other
    * origin throws.
    */
   public void a(String origin, String name, Bundle params) {
      FirebaseAnalytics events = (FirebaseAnalytics)this.target;
      if (!TextUtils.isEmpty(origin)) {
         throw new IllegalStateException("Unexpected call on client side");
      } else {
         events.logEvent("_err", params);
      }
   }

   /**
    * Only settings_version 3 is taken as it is. Every other version logs and falls back to default
    * values (an empty settings object). A missing settings_version throws JSONException.
    */
   public JSONObject parseSettings(JSONObject json) throws JSONException {
      int version = json.getInt("settings_version");
      if (version != 3) {
         StringBuilder message = new StringBuilder("Could not determine SettingsJsonTransform for settings version ");
         message.append(version);
         message.append(". Using default settings values.");
         Log.e("FirebaseCrashlytics", message.toString(), (Throwable)null);
         return new JSONObject();
      }

      return json;
   }

   /**
    * A session starts only when the process importance is 100 (IMPORTANCE_FOREGROUND).
    */
   public void onAppForeground() {
      ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
      ActivityManager.getMyMemoryState(processInfo);
      if (processInfo.importance == 100) {
         Log.v("FA", "Detected application was in foreground");
         this.startSession(System.currentTimeMillis());
      }
   }

   public void checkSessionTimeout(long time) {
      this.startSession(time);
   }

   /**
    * Both -20 and 0 map to API. Any value not listed maps to UNSET.
    */
   public void setConsentStatus(FirebaseAnalytics.ConsentType consentType, int v) {
      String source;
      switch(v) {
         case -30:
            source = "TCF";
            break;
         case -20:
            source = "API";
            break;
         case -10:
            source = "MANIFEST";
            break;
         case 0:
            source = "API";
            break;
         case 30:
            source = "INITIALIZATION";
            break;
         default:
            source = "UNSET";
      }
      ((EnumMap)this.target).put(consentType, source);
   }

   /**
    * The task result is not inspected. Success and failure alike clear the account and signing-in
    * flag and turn cloud use off.
    */
   @Override
   public void onComplete(Task task) {
      DriveSyncManager driveManager = ((DriveSyncManager) this.target);
      driveManager.account = null;
      driveManager.signingIn = false;
      ResortApplication.setUseCloud(0);
   }

   @Override
   public String toString() {
      String result;
      switch(this.kind) {
         // Output is "1" followed by one code per consent type in declaration order, the first
         // letter of its source. A type with no entry contributes UNSET's code.
         case 4:
            StringBuilder builder = new StringBuilder("1");
            FirebaseAnalytics.ConsentType[] consentTypes = FirebaseAnalytics.ConsentType.values();

            for(FirebaseAnalytics.ConsentType consentType: consentTypes){
                String source = (String)((EnumMap)this.target).get(consentType);
                if (source == null) {
                   source = "UNSET";
                }

                builder.append(source.charAt(0));
             }

            result = builder.toString();
            break;
         default:
            result = super.toString();
      }

      return result;
   }

   /**
    * Analytics' log: levels 1 to 5 go to the error, warning, info, debug and verbose logs. Up to
    * three arguments are passed on; with none or more than three, only the message is logged.
    */
   public void zza(int level, String message, List args, boolean service, boolean remote) {
      int priority;
      switch(level) {
         case 1:
            priority = Log.ERROR;
            break;
         case 2:
            priority = Log.WARN;
            break;
         case 4:
            priority = Log.DEBUG;
            break;
         case 5:
            priority = Log.VERBOSE;
            break;
         default:
            priority = Log.INFO;
      }

      String text;
      switch(args.size()) {
         case 1:
            text = message + ": " + args.get(0);
            break;
         case 2:
            text = message + ": " + args.get(0) + ", " + args.get(1);
            break;
         case 3:
            text = message + ": " + args.get(0) + ", " + args.get(1) + ", " + args.get(2);
            break;
         default:
            text = message;
      }
      Log.println(priority, "FA", text);
   }

   /**
    * The session id is startTime in whole seconds: 1,700,000,123,456 ms gives 1,700,000,123. It
    * is logged with the "_s" event.
    */
   public void startSession(long startTime) {
      FirebaseAnalytics events = FirebaseAnalytics.getInstance(ResortApplication.appContext);
      Long sessionId = startTime / 1000L;
      Log.v("FA", "Session started, time: " + startTime);
      Bundle sessionParams = new Bundle();
      sessionParams.putLong("_sid", sessionId);
      events.logEvent("_s", sessionParams);
   }

   public void setConsent(FirebaseAnalytics.ConsentType consentType, String status) {
      ((EnumMap)this.target).put(consentType, status);
   }

/**
 * Returns null when the file is missing or any read or parse step fails. The finally block runs on
 * every path, even when fis is still null.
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
                byte[] bytes = new byte[(int) settingsFile.length()];
                int read = 0;
                while (read < bytes.length) {
                    int n = fis.read(bytes, read, bytes.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                String settingsJsonStr = new String(bytes, 0, read, StandardCharsets.UTF_8);
                cachedSettings = new JSONObject(settingsJsonStr);
            }
        } catch (Exception e) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e);
            cachedSettings = null;
        }
        return cachedSettings;
    } finally {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                Log.e("FirebaseCrashlytics", "Error while closing settings cache file.", e);
            }
        }
    }
}

   @Override
   public void onFailure(Call call, IOException error) {
      // Each branch clears its manager's flag so the state resets after a failed call.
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
                        // activeCams is replaced before parsing, so a failed parse leaves the new
                        // object in place.
                        camsManager.activeCams = new model.JsonArray(10);
                        handled = CamsManager.parseCams(camsManager, body.string());
                        if (handled) {
                            // The ETag is stored only after a successful parse, so a failed body
                            // is not marked as current.
                            etag = response.header("ETag");
                            if (etag != null) {
                                AppPrefs.putString("lastCamsETag", etag);
                            }

                            camsManager.lastModified = new Date();
                            AppPrefs.putDate("lastCamsCheck", (Date) null);
                            model.JsonArray cachedCams = (model.JsonArray) DataUtils.readPlist(ResortApplication.cacheDir, "CamsList.plist");
                            // The plist is rewritten and the change announced only when the list
                            // differs from the cached copy.
                            if (!camsManager.activeCams.equals(cachedCams)) {
                                DataUtils.writePlist("CamsList.plist", camsManager.activeCams);
                                ResortApplication.mainHandler.post(() -> ResortApplication.broadcastIntent(CamsManager.camsUpdatedAction));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    body.close();
                    // A 304 counts as handled, so no DeferredTask is posted for it.
                    if (response.code() == 304) {
                        AppPrefs.putDate("lastCamsCheck", (Date) null);
                        handled = true;
                    } else {
                        handled = false;
                    }
                }

                // Covers parse failures, exceptions and non-304 errors.
                if (!handled) {
                    ResortApplication.mainHandler.post(new DeferredTask(6));
                }

                // Cleared on every path, success or failure.
                camsManager.fetchInProgress = false;
                break;
            case 14:
                ContactsManager contactsManager = (ContactsManager) this.target;
                successful = response.isSuccessful();
                body = response.body();
                if (successful) {
                    handled = false;
                    try {
                        model.Dictionary root = (model.Dictionary) DataUtils.parsePlist(body.string());
                        if (root != null) {
                            ContactsManager.filterContacts((model.JsonArray) root.get("contactGroups"));
                            ContactsManager.pruneImageCache(contactsManager, (model.JsonArray) root.get("contactGroups"));
                            DataUtils.writePlist("ContactsRoot.plist", root);
                            // This runs after the plist is written, so whatever it adds to the
                            // groups is not in ContactsRoot.plist.
                            ContactsManager.attachMapRects((model.JsonArray) root.get("contactGroups"));
                            etag = response.header("ETag");
                            if (etag != null) {
                                AppPrefs.putString("lastContactsETag", etag);
                            }

                            contactsManager.fileDate = new Date();
                            AppPrefs.putDate("lastContactsCheck", (Date) null);
                            handled = true;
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

                // A null root, an exception or a non-304 error all post DeferredTask(7).
                if (!handled) {
                    ResortApplication.mainHandler.post(new DeferredTask(7));
                }

                // Set to false on every path, including success.
                contactsManager.loaded = false;
                break;
            default:
                body = response.body();
                if (response.isSuccessful()) {
                    try {
                        String content = body.string();
                        // The ETag is stored before parsing, so it is kept even when parsing the
                        // body fails.
                        etag = response.header("ETag");
                        if (etag != null) {
                            AppPrefs.putString("lastNoticeETag", etag);
                        }

                        model.Dictionary notice = (model.Dictionary) DataUtils.parsePlist(content);
                        ResortApplication.mainHandler.post(new CallbackTask(this, notice, 5));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    body.close();
                }

                // Reached on every path: noticeShown is cleared and lastNoticeCheck receives null.
                NoticeManager noticeManager = (NoticeManager) this.target;
                noticeManager.noticeShown = false;
                AppPrefs.putDate("lastNoticeCheck", (Date) null);
        }
    }

   public Dispatcher2(EnumMap consents) {
      this.kind = 4;
      // Copies into a new map, so later changes to the caller's map do not reach this one.
      EnumMap copy = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
      this.target = copy;
      copy.putAll(consents);
   }

   public Dispatcher2(int kind) {
      this.kind = kind;
      switch (kind) {
         case 4:
            this.target = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            return;
         case 17:
            Context context = ResortApplication.appContext;
            NotificationManagerCompat channelHelper = NotificationManagerCompat.from(context);
            this.target = channelHelper;
            // Importance 4 is IMPORTANCE_HIGH and lockscreen visibility 1 is VISIBILITY_PUBLIC.
            // Deleting a channel that does not exist has no effect.
            NotificationChannel channel = new NotificationChannel(".tracking", "Tracking & Sharing", 4);
            channel.setLockscreenVisibility(1);
            channel.enableVibration(true);
            channel.setShowBadge(true);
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
            // Kind 19 leaves target null.
            return;
         default:
            this.target = new ConcurrentHashMap<>(16);
      }
   }

   public Dispatcher2(File settingsDir) {
      this.kind = 11;
      // The file lives in Crashlytics' settings directory. readCachedSettings reads it.
      this.target = new File(settingsDir, "com.crashlytics.settings.json");
   }

   /**
    * Only the scheme UUID is kept as the target.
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

/*
 * Stand-in for the Pushwoosh SDK (com.pushwoosh:pushwoosh, not served): registration, tags and
 * incoming messages with no Pushwoosh service behind them. The device id (hwid), the push token and
 * the tags are kept locally in the app's SharedPreferences file "pushwoosh"; callbacks are called
 * on the main looper with the result. deliver() hands a message to the app's notification service
 * extension, the class named by the manifest meta-data com.pushwoosh.notification_service_extension.
 */
package com.pushwoosh;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.exception.PushwooshException;
import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.tags.Tags;
import com.pushwoosh.tags.TagsBundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

public class Pushwoosh {
    private static Pushwoosh instance;
    static Context context;

    private final SharedPreferences prefs;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Pushwoosh(Context context) {
        prefs = context.getSharedPreferences("pushwoosh", Context.MODE_PRIVATE);
        if (!prefs.contains("hwid"))
            prefs.edit().putString("hwid", UUID.randomUUID().toString()).apply();
    }

    /** The SDK finds the application itself; the stand-in takes it from the app's first context. */
    public static synchronized Pushwoosh getInstance() {
        if (instance == null)
            instance = new Pushwoosh(applicationContext());
        return instance;
    }

    private static Context applicationContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Pushwoosh needs the application context", e);
            }
        }
        return context;
    }

    public String getHwid() {
        return prefs.getString("hwid", null);
    }

    public String getPushToken() {
        return prefs.getString("pushToken", null);
    }

    public void registerForPushNotificationsWithoutPermission(Callback<String> callback) {
        if (!prefs.contains("pushToken"))
            prefs.edit().putString("pushToken", "local-" + getHwid()).apply();
        post(callback, Result.fromData(getPushToken()));
    }

    public void getTags(Callback<TagsBundle> callback) {
        try {
            post(callback, Result.fromData(Tags.fromJson(new JSONObject(prefs.getString("tags", "{}")))));
        } catch (JSONException e) {
            post(callback, Result.fromException(new PushwooshException(e.getMessage())));
        }
    }

    public void setTags(TagsBundle tags, Callback<Void> callback) {
        try {
            JSONObject stored = new JSONObject(prefs.getString("tags", "{}"));
            JSONObject update = tags.toJson();
            for (java.util.Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                stored.put(key, update.get(key));
            }
            prefs.edit().putString("tags", stored.toString()).apply();
            if (callback != null)
                post(callback, Result.fromData(null));
        } catch (JSONException e) {
            if (callback != null)
                post(callback, Result.fromException(new PushwooshException(e.getMessage())));
        }
    }

    /**
     * An incoming push: true when the app's extension handled it (false: the SDK would show it in
     * the notification shade, which this stand-in has not). Runs on the caller's thread, as the
     * SDK's message receiver does.
     */
    public boolean deliver(PushMessage message) {
        boolean handled = false;
        try {
            Context app = applicationContext();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            String name = meta == null ? null : meta.getString("com.pushwoosh.notification_service_extension");
            if (name != null) {
                NotificationServiceExtension extension = (NotificationServiceExtension) Class.forName(name).getDeclaredConstructor().newInstance();
                extension.attach(app);
                handled = extension.onMessageReceived(message);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Cannot start the notification service extension", e);
        }
        return handled;
    }

    private <T> void post(Callback<T> callback, Result<T> result) {
        mainHandler.post(() -> callback.process(result));
    }

    // Internal steps of the SDK under their R8 names, which app.dispatch.TaskRunnable's library
    // branches name; nothing in the app reaches them and the stand-in gives them nothing to do.
    public static void d(Pushwoosh pushwoosh, TagsBundle tags, String value, Callback callback) {
    }

    public static void f(Pushwoosh pushwoosh, String value, List list, Callback callback) {
    }

    public static void i(Pushwoosh pushwoosh, String value, BigDecimal amount, String text) {
    }
}

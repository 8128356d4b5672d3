/*
 * Turns the notification delegate for Google Play services on or off for this app, but only when
 * the calling UID is the app's own UID. Otherwise it logs an error and changes nothing. On the
 * allowed path it first records "proxy_notification_initialized" in preferences, then adjusts the
 * delegate. The TaskCompletionSource is completed with null in every case, even if a step throws,
 * so anyone waiting on its task is always released.
 */
package com.google.firebase.messaging;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.util.Log;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class s_2 implements Runnable {
    public final Context a;
    public final boolean b;
    public final TaskCompletionSource c;

    public s_2(Context context, boolean enabled, TaskCompletionSource taskCompletionSource) {
        this.a = context;
        this.b = enabled;
        this.c = taskCompletionSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Context context = this.a;
        boolean enabled = this.b;
        TaskCompletionSource taskCompletionSource = this.c;
        try {
            // Outside an incoming binder transaction, getCallingUid returns this process's own
            // UID, so a direct call passes. A call made while serving another app's transaction is
            // refused.
            if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                Log.e("FirebaseMessaging", "error configuring notification delegate for package ".concat(String.valueOf(context.getPackageName())));
            } else {
                android.support.v4.media.session.a_2.y(context).edit().putBoolean("proxy_notification_initialized", true).apply();
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                // Lets Google Play services post notifications for this app, or takes that right back.
                if (enabled) {
                    notificationManager.setNotificationDelegate("com.google.android.gms");
                } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                    // Disabling clears the delegate only while Play services holds it, so a
                    // delegate set to any other package is left alone.
                    notificationManager.setNotificationDelegate(null);
                }
            }
        } finally {
            // trySetResult does not throw if the task was already completed elsewhere, so the
            // finally block cannot mask an exception from the try.
            taskCompletionSource.trySetResult(null);
        }
    }
}

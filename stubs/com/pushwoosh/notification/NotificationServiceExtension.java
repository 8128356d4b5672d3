/* Stand-in for the Pushwoosh SDK's NotificationServiceExtension (see com.pushwoosh.Pushwoosh): the app's hook for incoming pushes. */
package com.pushwoosh.notification;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class NotificationServiceExtension {
    private Context applicationContext;

    public final void attach(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public final Context getApplicationContext() {
        return applicationContext;
    }

    public final boolean isAppOnForeground() {
        ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null)
            for (ActivityManager.RunningAppProcessInfo p : processes)
                if (p.processName.equals(applicationContext.getPackageName()))
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return false;
    }

    /** True when the app has handled the push itself. */
    public boolean onMessageReceived(PushMessage message) {
        return false;
    }

    public boolean preHandleNotificationsWithUrl() {
        return true;
    }

    /**
     * The body is empty here, so nothing opens, whereas the SDK's version starts the app's
     * activity or opens the push's link.
     */
    public void startActivityForPushMessage(PushMessage message) {
    }
}

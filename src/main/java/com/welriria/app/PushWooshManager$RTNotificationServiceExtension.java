/*
 * Hooks into Pushwoosh's notification extension so that incoming pushes go through the app's own
 * handling. Visible pushes go to PushManager as an alert. Silent pushes carry a custom-data
 * dictionary whose dataType picks an action: -2 passes a config that may hold a link to v_2, and
 * -1 reloads the app configuration. onMessageReceived queues this work on the main thread when the
 * app is in the foreground or the push is silent. A tapped notification reaches the same routine
 * through startActivityForPushMessage.
 */
package com.welriria.app;

import android.os.Handler;

import com.google.firebase.messaging.v_2;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONObject;

import app.lifts.DataUtils;
import app.lifts.PushManager;
import app.lifts.ResortApplication;

import model.Dictionary;

public class PushWooshManager$RTNotificationServiceExtension extends NotificationServiceExtension {
    public PushWooshManager$RTNotificationServiceExtension() {
        super();
    }

    private void managePush(PushMessage pushMessage) {

        try {
            JSONObject data = pushMessage.toJson();
            if(!pushMessage.isSilent()) {
                PushManager.showPushAlert(data);
            }
            else {
                // A dataType other than -2 or -1 falls out of the switch and does nothing. Parse
                // or cast failures land in the catch below and are only printed.
                Dictionary config = (Dictionary) DataUtils.parse(pushMessage.getCustomData());
                int dataType = config.getInt("dataType");
                switch(dataType) {
                    case -2: {
                        // The link is read from the l field of the full push JSON, not from the
                        // custom data, and is added to the config under url only when it is
                        // non-empty.
                        PushManager.pushLink = data.optString("l");
                        if(!PushManager.pushLink.isEmpty()) {
                            config.put(PushManager.pushLink, "url");
                        }

                        // The shared v_2 instance is made on first use and kept in its static
                        // field.
                        if(v_2.f == null) {
                            v_2.f = new v_2(7);
                        }

                        v_2.f.h(config);
                        return;
                    }
                    case -1: {
                        ResortApplication.loadConfiguration(DataUtils.toJson(config.get("configuration")));
                        return;
                    }
                }
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onMessageReceived(PushMessage pushMessage) {
        if((this.isAppOnForeground()) || (pushMessage.isSilent())) {
            // Posting to the main looper means managePush runs later on the UI thread, not inside
            // this callback.
            new Handler(this.getApplicationContext().getMainLooper()).post(() -> managePush(pushMessage));
            return true;
        }

        return false;
    }

    @Override
    public boolean preHandleNotificationsWithUrl() {
        return false;
    }

    @Override
    public void startActivityForPushMessage(PushMessage pushMessage) {
        // Unlike onMessageReceived, this path runs managePush at once on the calling thread.
        this.managePush(pushMessage);
    }
}

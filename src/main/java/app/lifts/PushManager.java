package app.lifts;

import android.content.IntentFilter;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.pushwoosh.Pushwoosh;
import com.pushwoosh.tags.TagsBundle;
import com.welriria.apis.LeaderboardDialogClickListener;

import org.json.JSONObject;

import java.util.Date;

import app.receivers.MultiActionReceiver;
import app.work.PushHolder;
import model.Dictionary;
import model.JsonArray;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Wraps Pushwoosh: the notification topics (tags) the user can subscribe to, the "basedistance" tag
 * for messages near the resort, the message history and the alert for a push that arrives while
 * the app is open.
 */
public final class PushManager {
    public static final String pushHistoryAction = ResortApplication.resourcePackage + ".pushHistory";
    /** Link of the last push, read by the alert's buttons. */
    public static String pushLink = "";
    public static PushManager instance = null;

    public final Pushwoosh pushwoosh;
    /** Pushwoosh API token for the createMessage and getPushHistory calls. */
    public final String authToken;
    /** Topics offered: {pw_notification_tag_name, display_name, enabled}. */
    public JsonArray allowedTags;
    public final String tagsKeyPath;
    public TagsBundle tagsBundle;
    public boolean tagsSent;
    /** Message history, one array of messages per day, newest day first. */
    public JsonArray pendingTags = new JsonArray();
    /** Time of the last history fetch; the epoch until the first. */
    public Date lastFetchDate = new Date(0);

    public PushManager() {
        pushwoosh = Pushwoosh.getInstance();
        AppPrefs.putString("pushDeviceID", pushwoosh.getHwid());
        authToken = ((Dictionary) ResortApplication.dataStore.resortData.get("pushCode")).getString("authToken");
        tagsKeyPath = ResortApplication.apiBaseUrl + "resorts/" + ResortApplication.dataStore.getContactsId() + "/notification_tags";
        allowedTags = (JsonArray) AppPrefs.parseStoredXml("allowedTags");
        if (allowedTags == null)
            allowedTags = new JsonArray();
        IntentFilter filter = new IntentFilter(".appToForeground");
        filter.addAction(".networkOn");
        ResortApplication.eventBus.registerReceiver(new MultiActionReceiver(this, 17), filter);
    }

    public static PushManager getInstance() {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    /**
     * The value of the "basedistance" tag: 0 inside the local push region, 1 outside it, -1 while
     * the position is unknown or local messages are off.
     */
    public static int getBaseDistance() {
        if (!AppPrefs.getBool("localPushEnabled"))
            return -1;
        switch (RegionManager.lastLocationState) {
            case 1:
                return 0;
            case 2:
                return 1;
            default:
                return -1;
        }
    }

    /** Notifications are allowed for the app. */
    public static boolean isSummaryChannelEnabled() {
        return NotificationManagerCompat.from(ResortApplication.appContext).areNotificationsEnabled();
    }

    /** A push that arrived while the app is open, shown as an alert; a link is offered to open. */
    public static void showPushAlert(JSONObject data) {
        pushLink = data.optString("l");
        if (ResortApplication.currentActivity == null)
            return;
        String header = data.optString("header");
        AlertDialog.Builder builder = new AlertDialog.Builder(ResortApplication.currentActivity, 2132017469)
                .setTitle(header.isEmpty() ? ResortApplication.resortName : header)
                .setMessage(data.optString("title"))
                .setIcon(2131755008);
        if (pushLink.contains("sharedGroup=")) {
            builder.setPositiveButton("Share Location", new LeaderboardDialogClickListener(28));
            builder.setNegativeButton("Not Now", new LeaderboardDialogClickListener(27));
        } else if (!pushLink.isEmpty()) {
            builder.setPositiveButton("View", new LeaderboardDialogClickListener(29));
            builder.setNegativeButton("Close", new LeaderboardDialogClickListener(26));
        } else {
            builder.setPositiveButton("OK", new LeaderboardDialogClickListener(25));
        }
        ResortApplication.currentActivity.showAlert(builder.create(), "PushAlert", false, true);
    }

    /**
     * Subscribes to the offered topics: each keeps the value Pushwoosh holds (1 when new) and its
     * switch follows it. Sent once per topic list; "basedistance" goes with sendBaseDistanceTag.
     */
    public final void sendTags() {
        if (tagsSent || tagsBundle == null || allowedTags.items.isEmpty())
            return;
        TagsBundle.Builder builder = new TagsBundle.Builder();
        for (Object item : allowedTags.items) {
            Dictionary tag = (Dictionary) item;
            String name = tag.getString("pw_notification_tag_name");
            if ("basedistance".equals(name)) {
                tag.setValue(AppPrefs.getBool("localPushEnabled"), "enabled");
                continue;
            }
            int value = tagsBundle.getInt(name, 1);
            tag.setValue(value > 0, "enabled");
            builder.putInt(name, value);
        }
        pushwoosh.setTags(builder.build(), new PushCallback(this, 0));
    }

    public final void sendBaseDistanceTag() {
        TagsBundle.Builder builder = new TagsBundle.Builder();
        builder.putInt("basedistance", getBaseDistance());
        pushwoosh.setTags(builder.build(), new PushCallback(this, 0));
    }

    /** POSTs a Pushwoosh API request; a getPushHistory reply becomes pendingTags (PushHolder). */
    public final void postJson(Dictionary body, String url) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(body.toJsonString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        Log.d("RTPushwooshManager", "POST " + url);
        ResponseCache.enqueue(request, new PushHolder(this));
    }
}

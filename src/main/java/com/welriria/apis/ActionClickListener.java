/*
 * Dispatches a dialog button press to one of five actions chosen by kind, casting target and
 * argument to the types that action expects. The actions are cancelling a pending delete in the
 * groups or group-members list, leaving a group, starting an activity, and sending a
 * location-sharing invitation push. Kind must be paired with matching target and argument types,
 * because a mismatch fails with ClassCastException only when the button is pressed. The invitation
 * builds a JSON request from Dictionary and JsonArray objects and hands it to PushManager to post.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.content.Intent;

import app.lifts.LeaderboardManager;
import app.lifts.PushManager;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import model.CellSize;
import model.Dictionary;
import model.JsonArray;
import app.text.TextUtils2;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    /**
     * The fields keep what onClick needs, so one class serves every kind. Kinds 0 and 1 expect an
     * IndexPath argument, 2 a member Dictionary, 3 an Intent, and any other kind a JsonArray of
     * devices with a LeaderboardManager target.
     */
    public final Object argument;
    public final Object target;
    public final int kind;

    public ActionClickListener(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((GroupsController) this.target).cancelDelete((IndexPath) this.argument);
                return;
            case 1:
                ((GroupMembersViewController) this.target).cancelDelete((IndexPath) this.argument);
                return;
            case 2:
                LeaderboardManager.getInstance().leaveGroup(((GroupMembersViewController) this.target).group, ((Dictionary) this.argument).getString("id"));
                return;
            case 3:
                ((MainActivity) this.target).startActivity((Intent) this.argument);
                return;
            default:
                LeaderboardManager mgr = (LeaderboardManager) this.target;
                // The invitation text names the current user, the resort and the current group,
                // and it becomes the only content entry, under the key en.
                String message = mgr.currentUserInfo.getString("display_name") + " has invited you to share your location at " + ResortApplication.dataStore.getResortName() + " with group \u201c" + mgr.currentGroupMembership.getString("group_name") + "\u201d";
                // The link joins the scheme read from a string resource with a leaderboard path
                // that carries the current group's id.
                String url = TextUtils2.concat(ResortApplication.appContext.getString(2131951736), "://leaderboard/?sharedGroup=", mgr.currentGroupMembership.getString("group_id"));
                PushManager push = PushManager.getInstance();
                JsonArray devices = (JsonArray) this.argument;
                // With no devices, the method returns without building or posting anything.
                if (devices.items.size() > 0) {
                    Dictionary content = new Dictionary();
                    Dictionary note = new Dictionary();
                    JsonArray platforms = new JsonArray(2);
                    // setValue takes the value first and the key second, while put takes the key
                    // first.
                    content.setValue(message, "en");
                    platforms.add(new CellSize(1));
                    platforms.add(new CellSize(3));
                    // The send date "now" with the time-zone flag set asks for immediate delivery,
                    // and the platform codes and priority are numbers wrapped in CellSize.
                    note.setValue("now", "send_date");
                    note.setValue("true", "ignore_user_timezone");
                    note.put("content", content);
                    note.put("devices", devices);
                    note.put("android_priority", new CellSize(0));
                    note.put("platforms", platforms);
                    note.setValue("Share Your Location", "ios_title");
                    note.setValue("Share Your Location", "android_header");
                    note.setValue(url, "link");
                    JsonArray notesArray = new JsonArray(1);
                    notesArray.add(note);
                    // The request wraps the single notification with the push auth token and the
                    // resort's production application code, and the whole request is then nested
                    // under a top-level request key.
                    Dictionary request = new Dictionary();
                    request.setValue(push.authToken, "auth");
                    request.setValue(((Dictionary) ResortApplication.dataStore.resortData.get("pushCode")).getString("productionCode"), "application");
                    request.put("notifications", notesArray);
                    Dictionary root = new Dictionary();
                    root.put("request", request);
                    push.postJson(root, "https://api.pushwoosh.com/json/1.3/createMessage");
                    return;
                }
                return;
        }
    }
}

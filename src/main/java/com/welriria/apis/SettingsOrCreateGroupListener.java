/*
 * Handles a dialog button on the groups screen in one of two ways. Action 0 opens the system
 * notification settings for this app. Any other action creates a user group named from the
 * controller's input field through a signed POST.
 */
package com.welriria.apis;

import android.content.DialogInterface;
import android.content.Intent;

import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import Strings.NameBuilder;
import model.Dictionary;

public final class SettingsOrCreateGroupListener implements DialogInterface.OnClickListener {
    public final GroupsController owner;
    public final int action;

    public SettingsOrCreateGroupListener(GroupsController controller, int action) {
        this.action = action;
        this.owner = controller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.action) {
            case 0:
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                // The package extra tells the settings screen which app's notification page to
                // open.
                intent.putExtra("android.provider.extra.APP_PACKAGE", this.owner.pa.getPackageName());
                this.owner.pa.startActivity(intent);
                return;
            default:
                LeaderboardManager manager = LeaderboardManager.getInstance();
                // The field is read at click time, and the body becomes
                // {"user_group":{"name":text}}, sent to the user_groups path under the resort's
                // contacts id.
                String text = this.owner.groupNameInput.getText().toString();
                Dictionary info = new Dictionary();
                info.setValue(text, "name");
                Dictionary params = new Dictionary();
                params.put("user_group", info);
                manager.sendSignedRequest(params, NameBuilder.concat("resorts/", ResortApplication.dataStore.getContactsId(), "/user_groups"), "POST");
                return;
        }
    }
}

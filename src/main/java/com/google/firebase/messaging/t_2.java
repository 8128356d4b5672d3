/*
 * A success listener that does one of two jobs, chosen by the kind passed to its constructor. Kind
 * 0 saves the boolean into preferences under "proxy_retention". Any other kind handles the result
 * of a Play in-app update check. If an update is available and an update type is allowed, it shows
 * an update dialog on the MainActivity. Otherwise, when the boolean is set, it tells the user
 * either that the app is current or that their Android version is below the remote minimum.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.install.model.AppUpdateType;

import app.lifts.ResortApplication;
import app.home.MainActivity;
import app.home.MainClickListener;
import com.welriria.apis.LeaderboardDialogClickListener;
import model.Dictionary;
import Strings.NameBuilder;

public final class t_2 implements OnSuccessListener {
    public final int a;
    public final Context c;
    public final boolean b;

    public t_2(int kind, Context context, boolean showIfCurrent) {
        this.a = kind;
        this.c = context;
        this.b = showIfCurrent;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        // Kind 0 stores the retention flag and ignores the result. Any other kind needs a
        // MainActivity context and an AppUpdateInfo result, or the casts throw ClassCastException.
        switch (this.a) {
            case 0: {
                // apply() queues the write and returns at once, so the listener does not block on
                // disk.
                SharedPreferences.Editor editor = android.support.v4.media.session.a_2.y(this.c).edit();
                editor.putBoolean("proxy_retention", this.b);
                editor.apply();
                return;
            }
            default: {
                MainActivity activity = (MainActivity) this.c;
                AppUpdateInfo info = (AppUpdateInfo) result;
                int availability = info.updateAvailability();
                // With availability 2 and an update type allowed, the update dialog is shown and
                // nothing else runs. Every other case falls through to the optional status alert.
                if (availability == 2) {
                    // Both update options are always set, so this check never fails.
                    byte setFlags = (byte) ((byte) 1 | 2);
                    if (setFlags != 3) {
                        StringBuilder missing = new StringBuilder();
                        if ((setFlags & 1) == 0) {
                            missing.append(" appUpdateType");
                        }
                        if ((setFlags & 2) == 0) {
                            missing.append(" allowAssetPackDeletion");
                        }
                        throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
                    }
                    // Either IMMEDIATE or FLEXIBLE is enough to show the dialog. If neither is
                    // allowed, control drops to the status path below, even though an update
                    // exists.
                    if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) || info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 2132017469);
                        builder.setIcon(2131231355);
                        AlertDialog.Builder titledBuilder = builder.setTitle("Update Available");
                        // The app's display name comes from ResortApplication.dataStore, so that
                        // store must be set before this listener fires.
                        String message = NameBuilder.concat("A new version of ", ResortApplication.dataStore.getDisplayName(), " is available.");
                        titledBuilder.setMessage(message);
                        titledBuilder.setIcon(2131755008);
                        // The button actions live in MainClickListener and
                        // LeaderboardDialogClickListener, each chosen by its int argument; this
                        // class only wires them to the dialog.
                        titledBuilder.setPositiveButton("Update\u2026", new MainClickListener(activity, 2));
                        titledBuilder.setNegativeButton("Later", new LeaderboardDialogClickListener(14));
                        activity.showAlert(builder.create(), "UpdateAlert", false, true);
                        return;
                    }
                }
                // When b is false, a check that finds no usable update shows nothing at all.
                if (this.b) {
                    Dictionary remoteConfig = ResortApplication.configDict;
                    // With no remote config, the minimum is taken as 0, so every device counts as
                    // up to date. For example, a minimum of 34 on an SDK 33 device picks the
                    // second alert, and 33 on 33 picks the first.
                    if ((remoteConfig != null ? remoteConfig.getDictionary("updateConfig").getInt("minOSVersionAndroid") : 0) <= Build.VERSION.SDK_INT) {
                        ResortApplication.showWarnAlert("App is up to date", "You are using the most recent version.");
                    } else {
                        ResortApplication.showWarnAlert("A new version of " + ResortApplication.dataStore.getDisplayName() + " is available.",
                                "To install this version you must first update your version of Android.");
                    }
                }
                return;
            }
        }
    }
}

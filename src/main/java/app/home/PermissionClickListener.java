package app.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Buttons of the permission alerts: kind 0 ("Continue…") asks for the permission, kind 1
 * ("Settings…") opens the app's details in the system settings, where a refused permission can be
 * granted.
 */
public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final String permission;
    public final int kind;

    public PermissionClickListener(MainActivity activity, String permission, int kind) {
        this.activity = activity;
        this.permission = permission;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                activity.requestPermission(permission);
                return;
            default:
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
        }
    }
}

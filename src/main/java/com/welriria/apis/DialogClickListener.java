/*
 * Handles the clicks of several unrelated dialogs in one listener; kind selects both the action
 * and how target is cast. The kinds cover opening the current location on a map, enabling
 * notifications, deleting or leaving a leaderboard group, changing a profile avatar, and turning a
 * tracking switch back on. The target must be the type its kind expects, or the cast in onClick
 * throws.
 */
package com.welriria.apis;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import app.lifts.LeaderboardManager;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import model.Dictionary;
import Strings.NameBuilder;

import java.util.Locale;

/**
 * Click handler for several dialogs, selected by kind.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;

    public DialogClickListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (kind)
        {
                // open the current location in Google Maps
                case 0:
                    MapScrollViewController mapVC = (MapScrollViewController) target;
                    // Any exception while reading the location, formatting the URL or starting the
                    // activity, such as no app able to handle it, is caught and shown as a short
                    // toast.
                    try
                    {
                        // Locale.US keeps a dot as the decimal separator, and the default
                        // precision turns a latitude of 39.5 into 39.500000.
                        Intent map = new Intent(Intent.ACTION_VIEW);
                        Location m = MapScrollViewController.getCurrentLocation(mapVC);
                        Object[] coords = {m.getLatitude(), m.getLongitude()};
                        String url = String.format(Locale.US, "https://www.google.com/maps/search/?api=1&query=%6f,%6f", coords);
                        map.setData(Uri.parse(url));
                        mapVC.activity.startActivity(map);
                    }
                    catch (Exception e)
                    {
                        ResortApplication.showToast(Toast.LENGTH_SHORT, "Unable to Open URL");
                    }
                    break;
                case 1:
                {
                    PushNotificationViewHolder pushVC = (PushNotificationViewHolder) target;
                    // the notification permission is requested at runtime from API 33.
                    if (Build.VERSION.SDK_INT >= 33)
                    { pushVC.controller2.pa.requestPermission(Manifest.permission.POST_NOTIFICATIONS); }
                    else
                    {
                        // Below API 33 there is no runtime request, so this opens the app's
                        // notification settings screen for its own package.
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, pushVC.controller2.pa.getPackageName());
                        pushVC.controller2.startActivity(intent);
                    }
                    break;
                }
                case 2:
                {
                    // Opens this app's notification settings from the tracking screen.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    TrackViewController trackVC = (TrackViewController) target;
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, trackVC.pa.getPackageName());
                    trackVC.startActivity(intent);
                    break;
                }
                case 3:
                    Dictionary selectedGroup = (Dictionary) target;
                    // delete group if owner, else leave group
                    boolean isOwner = selectedGroup.getBoolean("is_owner");
                    // An owner removes the group on the server. A non-owner only leaves it,
                    // identified by the group's id field.
                    if (isOwner)
                    {
                        LeaderboardManager manager = LeaderboardManager.getInstance();
                        int deletedGroupID = selectedGroup.getInt("group_id"),
                                trackedIndex = LocationTracker.getInstance().savedIndex;
                        // When the deleted group id equals the saved tracking index, tracking
                        // selection goes back to index 0.
                        if (deletedGroupID == trackedIndex)
                        { LocationTracker.getInstance().selectIndex(0); }
                        int userGroupID = manager.userGroupId;
                        // If the deleted group was the user's current group, the id is cleared to
                        // 0 and the leaderboard is fetched again.
                        if (deletedGroupID == userGroupID)
                        {
                            manager.userGroupId = 0;
                            manager.fetchLeaderboard();
                        }
                        // The path is resorts/<contacts id>/user_groups/<group_id>, sent as a
                        // DELETE request with a null body.
                        String path = NameBuilder.concat("resorts/", ResortApplication.dataStore.getContactsId(),
                                "/user_groups/",
                                selectedGroup.getString("group_id"));
                        manager.sendSignedRequest(null, path, "DELETE");
                    }
                    else
                    {
                        LeaderboardManager.getInstance().leaveGroup(selectedGroup, selectedGroup.getString("id"));
                    }
                    break;
                case 4:
                    {
                        ProfileClickListener clickListener = (ProfileClickListener) target;
                        // which is the chosen list item. 0 picks an image through ACTION_PICK with
                        // request code 1, 1 removes the avatar and flags the change, and other
                        // values do nothing.
                        if (which == 0)
                        {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_PICK);
                            clickListener.owner.startActivityForResult(intent, 1);
                        }
                        else if (which == 1)
                        {
                            clickListener.owner.avatarView.setImageBitmap(null);
                            clickListener.owner.avatarBitmap = null;
                            clickListener.owner.imageChanged = true;
                        }
                        break;
                    }
                default:
                {
                    // The default kind sets the tracking switch back to on.
                    SwitchCompat trackingSwitch = (SwitchCompat) target;
                    trackingSwitch.setChecked(true);
                    break;
                }
            }
        return;
    }
}

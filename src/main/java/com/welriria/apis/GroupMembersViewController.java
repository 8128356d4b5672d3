package com.welriria.apis;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;

/**
 * Lists the members of one leaderboard group, picked in onCreate by the "groupName" argument.
 * Owners can add members by email or from contacts, and remove members who are not owners.
 */
public class GroupMembersViewController extends BaseController {
    public x2.h_2 group;

    public TextView emailInput;

    @Override
    public final boolean canEditItemAt(IndexPath indexPath) {
        // Member rows are read from the group's "leadGroupMembers" list by row index. Only a group
        // owner may edit a row, and never a row whose member is an owner.
        x2.h_2 dictionary = (x2.h_2)((x2.e_2)this.group.y("leadGroupMembers")).t(indexPath.row);
        if (this.group.r("is_owner")) {
            return !dictionary.r("is_owner");
        }
        return false;
    }

    @Override
    public final BaseCellHolder holderForType(int type) {
        // Every row uses RowViewHolder2 kind 2, whatever the type, so all rows bind as group
        // members.
        return new RowViewHolder2(this, 2);
    }

    @Override
    public final int numberOfRowsInSection(int section) {
        // There are zero rows while no group matched in onCreate or its member list is absent.
        x2.h_2 dictionary = this.group;
        if (dictionary != null) {
            x2.e_2 leadGroups = (x2.e_2)dictionary.y("leadGroupMembers");
            if (leadGroups != null) {
                return leadGroups.b.size();
            }
        }
        return 0;
    }

    @Override
    public final int numberOfSections() {
        return 1;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Cursor cursor = null;
        // Only request 121 with result code -1 is read. A null intent, a null cursor or an empty
        // result throws inside the try, is printed, and adds no one. The cursor is closed in every
        // case.
        if (requestCode == 121) {
            if (resultCode == -1) {
                try {
                    cursor = this.host.getContentResolver().query(data.getData(), new String[] {"display_name", "data1"}, null, null, null);
                    int numIdx = cursor.getColumnIndex("data1");
                    cursor.moveToFirst();
                    // The "data1" column of the first row is sent as the member's email.
                    addMembers(cursor.getString(numIdx));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        x2.h_2 dictionary;
        // The first membership whose "group_name" equals the argument wins. If none match, group
        // stays null.
        Iterator<?> groups =
                LeaderboardManager.getInstance().groupMemberships.b.iterator();
        while (groups.hasNext()) {
            dictionary = (x2.h_2) groups.next();
            if (!dictionary.C("group_name").equals(this.args.getString("groupName"))) continue;
            this.group = dictionary;
            break;
        }
        // Member-list updates arrive through the mode 12 receiver, which reloads the rows and ends
        // the refresh.
        this.lFilter = new IntentFilter(LeaderboardManager.leaderGroupMembersUpdatedAction);
        this.lReceiver = this.receiver;
        this.isGrouped = true;
        footersEnabled(true);
        refreshEnabled(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (this.host.canShowMenu()) {
            menu.clear();
            inflater.inflate(2131689478, menu);
            // Non-owners lose item 2131362317, the only id onOptionsItemSelected handles itself.
            if (!this.group.r("is_owner")) {
                menu.removeItem(2131362317);
            }
            this.host.prepareMenu(menu);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any other item goes to the base handler.
        if (menuItem.getItemId() != 2131362317) {
            return super.onOptionsItemSelected(menuItem);
        }

        View view = this.host.getLayoutInflater().inflate(2131558436, null);
        TextView textView = (TextView) view.findViewById(2131362423);
        this.emailInput = (TextView) view.findViewById(2131362556);
        textView.setText("Enter the member's email address");
        this.emailInput.setHint("Email address");
        this.emailInput.setInputType(33);

        h.g_2 alertBuilder = new h.g_2(this.host, 2132017469);
        h.g_2 dialogBuilder = alertBuilder.setView(view).setTitle("Add A Group Member");
        dialogBuilder.b("Add", new ContactPickListener(this, 1));
        dialogBuilder.a("Cancel", new LeaderboardDialogClickListener(3));

        // "Find in Contacts" is set straight in the builder's parameter fields instead of through
        // a setter. It uses ContactPickListener mode 0, while "Add" uses mode 1.
        ContactPickListener findListener = new ContactPickListener(this, 0);
        h.d_2 params = dialogBuilder.a;
        params.l = "Find in Contacts";
        params.m = findListener;

        h.h_2 dialog = alertBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, 2));
        this.host.showDialog(dialog, "GroupMemberAlert", false, false);
        return true;
    }

    @Override
    public final int viewTypeAt(IndexPath indexPath) {
        return indexPath.section;
    }

    /**
     * Posts a one-element "member_emails" array to resorts/<resort
     * id>/user_groups/<group_id>/user_group_memberships/bulk_add.
     */
    public final void addMembers(String s) {
        x2.e_2 jsonArray = new x2.e_2(1);
        jsonArray.p(new x2.l_2(s));
        LeaderboardManager manager = LeaderboardManager.getInstance();
        x2.h_2 group = this.group;
        x2.h_2 body = new x2.h_2();
        body.z("member_emails", jsonArray);
        manager.sendRequest(body, "resorts/" + ResortApplication.resort.getId() + "/user_groups/" + group.C("group_id")
                + "/user_group_memberships/bulk_add", "POST");
    }

    /**
     * Mode 12 routes broadcasts to the group-members handler.
     */
    public final BroadcastHandler receiver = new BroadcastHandler(this, 12);

    @Override
    public final void removeItemAt(IndexPath indexPath) {
        // Nothing is removed here. "Remove" gets the member dictionary and "Cancel" gets the index
        // path.
        final x2.h_2 dictionary = (x2.h_2)((x2.e_2)this.group.y("leadGroupMembers")).t(indexPath.row);
        h.g_2 builder = new h.g_2(this.host, 2132017469);
        h.g_2 params = builder.setTitle("Really remove " + dictionary.C("display_name") + " from group?");
        params.a.c = 2131231355;
        params.b("Remove", new ActionClickListener(this, dictionary, 2));
        params.a("Cancel", new ActionClickListener(this, indexPath, 1));
        this.host.showDialog(builder.create(), "RemoveMemberAlert", false, false);
    }

    @Override
    public final void startRefresh() {
        // Completion goes to ResultCallback mode 2, which ends the refresh and reloads the rows on
        // success.
        LeaderboardManager.getInstance().fetchGroup(this.group, new ResultCallback(this, 2));
    }

    @Override
    public final void tappedAt(IndexPath indexPath) {}

    @Override
    public final String titleForFooterInSection(int n) {
        // The footer hint shows only for owners. Null means no footer text.
        if (this.group.r("is_owner")) {
            return "Tap + to add a member. Swipe to remove a member.";
        }
        return null;
    }
}

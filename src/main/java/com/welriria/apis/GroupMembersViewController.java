/*
 * Shows the members of one leaderboard group as a single-section table, one row per entry of the
 * group's "leadGroupMembers" array. onCreate picks the group from LeaderboardManager's memberships
 * by the "groupName" argument, and dataUpdated later swaps in the fresh entry with the same
 * group_id. The group owner can add a member, either typed into a dialog or picked from contacts
 * through onActivityResult, and can remove non-owner members after confirming. Refreshes go
 * through fetchGroup with ResultCallback mode 2, and a mode-12 BroadcastHandler reacts to
 * members-updated broadcasts.
 */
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

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;

import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;

public class GroupMembersViewController extends TableFragment {
    /**
     * Set in onCreate. It stays null when no membership matches groupName, and
     * numberOfRowsInSection then reports an empty table.
     */
    public model.Dictionary group;

    /**
     * Kept in a field so it outlives onOptionsItemSelected, which creates it along with the
     * add-member dialog.
     */
    public TextView emailInput;

    @Override
    public final boolean canEditItemAt(IndexPath indexPath) {
        // Editing is allowed only when the viewer owns the group, and never on a row marked
        // is_owner. A non-owner can edit no row at all.
        model.Dictionary dictionary = (model.Dictionary)((model.JsonArray)this.group.get("leadGroupMembers")).get(indexPath.row);
        if (this.group.getBoolean("is_owner")) {
            return !dictionary.getBoolean("is_owner");
        }
        return false;
    }

    @Override
    public final BaseCellHolder holderForType(int type) {
        // Every row uses kind 2, the group member binding, whatever type viewTypeAt returns.
        return new RowViewHolder2(this, 2);
    }

    @Override
    public final int numberOfRowsInSection(int section) {
        model.Dictionary dictionary = this.group;
        if (dictionary != null) {
            model.JsonArray leadGroups = (model.JsonArray)dictionary.get("leadGroupMembers");
            if (leadGroups != null) {
                return leadGroups.items.size();
            }
        }
        return 0;
    }

    @Override
    public final int numberOfSections() {
        return 1;
    }

    @Override
    public final void dataUpdated() {
        // A memberships refresh replaces the group entries, and the members are set on the new
        // entry: the page follows its group there (a deleted group leaves the old entry).
        model.Dictionary current = LeaderboardManager.getInstance().findGroupById(this.group.getInt("group_id"));
        if (current != null) {
            this.group = current;
        }
        super.dataUpdated();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Cursor cursor = null;
        // Only request 121 with result code -1 is read. The data1 column of the first row of the
        // picked contact is passed to addMembers.
        if (requestCode == 121) {
            if (resultCode == -1) {
                try {
                    cursor = this.pa.getContentResolver().query(data.getData(), new String[] {"display_name", "data1"}, null, null, null);
                    int numIdx = cursor.getColumnIndex("data1");
                    cursor.moveToFirst();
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
        model.Dictionary dictionary;
        // Linear search by group_name; the first match wins, and with no match group stays null.
        Iterator<?> groups =
                LeaderboardManager.getInstance().groupMemberships.items.iterator();
        while (groups.hasNext()) {
            dictionary = (model.Dictionary) groups.next();
            if (!dictionary.getString("group_name").equals(this.args.getString("groupName"))) continue;
            this.group = dictionary;
            break;
        }
        // The filter lists only the members-updated action, which is the one action
        // BroadcastHandler mode 12 acts on.
        this.lFilter = new IntentFilter(LeaderboardManager.leaderGroupMembersUpdatedAction);
        this.lReceiver = this.receiver;
        this.isGrouped = true;
        footersEnabled(true);
        refreshEnabled(true);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without tracking allowed the menu is left as it is. Otherwise it is replaced, and
        // non-owners lose the add item.
        if (this.pa.isTrackingAllowed()) {
            menu.clear();
            inflater.inflate(2131689478, menu);
            if (!this.group.getBoolean("is_owner")) {
                menu.removeItem(2131362317);
            }
            this.pa.tintMenuIcons(menu);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the add item is handled here; every other item goes to the base class.
        if (menuItem.getItemId() != 2131362317) {
            return super.onOptionsItemSelected(menuItem);
        }

        View view = this.pa.getLayoutInflater().inflate(2131558436, null);
        TextView textView = (TextView) view.findViewById(2131362423);
        this.emailInput = (TextView) view.findViewById(2131362556);
        textView.setText("Enter the member's email address");
        this.emailInput.setHint("Email address");
        this.emailInput.setInputType(33);

        // Add uses ContactPickListener mode 1 and Cancel uses LeaderboardDialogClickListener mode
        // 3. DialogShowListener mode 2 runs when the dialog appears.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.pa, 2132017469);
        AlertDialog.Builder dialogBuilder = alertBuilder.setView(view).setTitle("Add A Group Member");
        dialogBuilder.setPositiveButton("Add", new ContactPickListener(this, 1));
        dialogBuilder.setNegativeButton("Cancel", new LeaderboardDialogClickListener(3));

        // "Find in Contacts" is the neutral button. It uses ContactPickListener mode 0, while
        // "Add" uses mode 1.
        ContactPickListener findListener = new ContactPickListener(this, 0);
        dialogBuilder.setNeutralButton("Find in Contacts", findListener);

        AlertDialog dialog = alertBuilder.create();
        dialog.setOnShowListener(new DialogShowListener(this, 2));
        this.pa.showAlert(dialog, "GroupMemberAlert", false, false);
        return true;
    }

    @Override
    public final int viewTypeAt(IndexPath indexPath) {
        // With one section this is always 0, and holderForType ignores the type anyway.
        return indexPath.section;
    }

    public final void addMembers(String s) {
        // Sends a one-element list under "member_emails" as a signed POST; the table is not
        // changed here. For contacts id 7 and group_id 42 the path is
        // "resorts/7/user_groups/42/user_group_memberships/bulk_add".
        model.JsonArray jsonArray = new model.JsonArray(1);
        jsonArray.add(new model.JsonNumber(s));
        LeaderboardManager manager = LeaderboardManager.getInstance();
        model.Dictionary group = this.group;
        model.Dictionary body = new model.Dictionary();
        body.putObject("member_emails", jsonArray);
        manager.sendSignedRequest(body, "resorts/" + ResortApplication.dataStore.getContactsId() + "/user_groups/" + group.getString("group_id")
                + "/user_group_memberships/bulk_add", "POST");
    }

    /**
     * Created along with the fragment, so it already exists when onCreate assigns it to lReceiver.
     */
    public final BroadcastHandler receiver = new BroadcastHandler(this, 12);

    @Override
    public final void removeItemAt(IndexPath indexPath) {
        // Nothing is removed here. The Remove button gets the member dictionary
        // (ActionClickListener mode 2), and Cancel gets the IndexPath (mode 1).
        final model.Dictionary dictionary = (model.Dictionary)((model.JsonArray)this.group.get("leadGroupMembers")).get(indexPath.row);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.pa, 2132017469);
        AlertDialog.Builder params = builder.setTitle("Really remove " + dictionary.getString("display_name") + " from group?");
        params.setIcon(2131231355);
        params.setPositiveButton("Remove", new ActionClickListener(this, dictionary, 2));
        params.setNegativeButton("Cancel", new ActionClickListener(this, indexPath, 1));
        this.pa.showAlert(builder.create(), "RemoveMemberAlert", false, false);
    }

    @Override
    public final void startRefresh() {
        // ResultCallback mode 2 ends the refresh and, on success, calls dataUpdated, which picks
        // up the refetched group entry.
        LeaderboardManager.getInstance().fetchGroup(this.group, new ResultCallback(this, 2));
    }

    /**
     * Rows do nothing when tapped; RowViewHolder2 also shows them disabled.
     */
    @Override
    public final void tappedAt(IndexPath indexPath) {}

    @Override
    public final String titleForFooterInSection(int n) {
        // Only owners get footer help text; null leaves the footer without text.
        if (this.group.getBoolean("is_owner")) {
            return "Tap + to add a member. Swipe to remove a member.";
        }
        return null;
    }
}

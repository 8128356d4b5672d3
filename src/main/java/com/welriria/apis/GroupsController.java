/*
 * Shows a grouped table with two sections: section 0 holds the settings rows laid out in onCreate,
 * and section 1 lists the user's group memberships from LeaderboardManager. Tapping a row opens
 * location-sharing management, the hide-name choice dialog or a GroupMembersViewController for
 * that group. Swiping a group asks to delete it if owned, or else to leave it. Pull to refresh
 * refetches memberships, and a BroadcastHandler is wired to leaderboard, group and sign-in
 * broadcasts. sharingMode changes the texts and drops the hide-name row, so it must be set before
 * onCreate runs.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import app.touch.Dispatcher2;
import listeners.ChoiceListener;
import model.Dictionary;

//	GroupsController - lists the groups the user belongs to, with settings rows
//	above them, and lets the user create, open, delete or leave groups
//
public class GroupsController extends TableFragment {
	/**
	 * Handed to the base class as lReceiver in onCreate, together with the filter of leaderboard
	 * and account actions.
	 */
	public final BroadcastHandler receiver = new BroadcastHandler(this, 11);
	/**
	 * Registered in onCreate for fragment results under the key "ChoiceListController".
	 */
	public final ChoiceListener choiceListener = new ChoiceListener( 23);
	
	/**
	 * Rebuilt each time the new-group dialog is created in onOptionsItemSelected, because the
	 * dialog's layout is not kept anywhere else here.
	 */
	public EditText groupNameInput;

	// true for location-sharing groups, false for leaderboard groups
	public boolean sharingMode;

	/**
	 * Row indexes within section 0, handed out in onCreate; locationRow is -1 offline. In sharing
	 * mode hideNameRow stays 0, but tappedAt tests locationRow first, and the offline sharing case
	 * has no rows at all.
	 */
	public int locationRow;
	public int hideNameRow;

	/**
	 * Counted up in onCreate: 2 for a leaderboard list online, 1 for a sharing list online or a
	 * leaderboard list offline, 0 for a sharing list offline.
	 */
	public int rowCount;
	
	@Override
	public final boolean canEditItemAt(IndexPath path) {
		// Only membership rows can be swiped; settings rows cannot.
		return path.section == 1;
	}

	@Override
	public final BaseCellHolder holderForType(int type) {
		// viewTypeAt returns the section, so type 0 is a settings row and every other type is a
		// group row.
		if (type == 0) {
			return new RowViewHolder2(this, 1);
		}
		return new RowViewHolder(this);
	}

	@Override
	public final int viewTypeAt(IndexPath path) {
		return path.section;
	}

	@Override
	public final int numberOfSections() {
		return 2;
	}

	@Override
	public final int numberOfRowsInSection(int section) {
		
		if (section == 0)
			return rowCount;

		// Before the first fetch there is no membership list, so the section shows no rows.
		if ( LeaderboardManager.getInstance().groupMemberships != null)
			return  LeaderboardManager.getInstance().groupMemberships.items.size();

		return 0;
	}

	@Override
	public final String titleForHeaderInSection(int section) {
		if (section == 1) 
			return "Groups I Belong to";

		return null;
	}

	@Override
	public final String titleForFooterInSection(int section) {
		if (section == 1) {
			// Signed in with groups gives the prefix plus the tap and swipe hints. Signed in with
			// none gives a create hint. Signed out gives the sign-in text for the current mode.
			String prefix = sharingMode ? "To turn group sharing or or off, tap the group's menu item on the Trail Map screen.\n\n" : "";
			String suffix = sharingMode ? "Sign in to view or manage location-sharing groups." :
				"Sign in to view or manage leaderboard groups.";

			if (LeaderboardManager.getInstance().currentUserId != null) {
				if ( LeaderboardManager.getInstance().groupMemberships != null &&
						LeaderboardManager.getInstance().groupMemberships.items.size() > 0)
					return prefix + "To view and manage group membership, tap the group item.\n\n" +
						"Swipe to delete a group you own (\u25cf), or to remove yourself from a group owned by someone else (\u25cb).";

				if (sharingMode)
					return "Tap + to create a group for sharing locations.";

				return "Tap + to create a leaderboard group.";
			}

			return suffix;
		}

		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		lFilter = new IntentFilter( LeaderboardManager.leaderGroupsUpdatedAction);
		lFilter.addAction( LeaderboardManager.leaderGroupMembersUpdatedAction);
		lFilter.addAction( LeaderboardManager.groupMemberStatusChangedAction);		
		lFilter.addAction(AccountManager.authChangedAction);
		lFilter.addAction( LeaderboardManager.leaderUserInfoUpdatedAction);
		lFilter.addAction( LeaderboardManager.leadUserUpdatedAction);
		lFilter.addAction( LeaderboardManager.leaderErrorAction);
		lReceiver = receiver;

		isGrouped = true;
		footersEnabled(true);
		refreshEnabled(true);

		DataUtils.registerColor("#3bb440");
		DataUtils.registerColor("#e54027");
		
        getParentFragmentManager().setFragmentResultListener("ChoiceListController", this, choiceListener);

		if (ResortApplication.offlineMode) {
			locationRow = -1;
		} else {
			// The location row is left out offline; otherwise it takes the next free index.
			locationRow = rowCount++;
		}

		if ( !sharingMode)
			hideNameRow = rowCount++;
	}

	
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {  
        // The group menu replaces the current items only when tracking is allowed; otherwise the
        // menu is left as it is.
        if (pa.isTrackingAllowed()) {        	
        	menu.clear();
        	        	
        	menuInflater.inflate(R.menu.groups, menu);
        	pa.tintMenuIcons(menu);
        }
    }
	
	@Override
	public final void onDestroy() {
		super.onDestroy();

		// has notification settings gone to "none"? pop up and explain how to fix this.
		NotificationChannel chan = Dispatcher2.getChannelHelper().getNotificationChannel( ".tracking");

		// Reminds only in sharing mode with at least one group, when app notifications are off or
		// the tracking channel's importance is none.
		if (sharingMode && LeaderboardManager.getInstance().groupMemberships != null &&
				LeaderboardManager.getInstance().groupMemberships.items.size() > 0 && 
				(!Dispatcher2.getChannelHelper().areNotificationsEnabled() ||
						chan != null && chan.getImportance() == NotificationManager.IMPORTANCE_NONE)) {

			Date next = AppPrefs.getDate( "showSharingNotifications");
			
			// not yet time to remind again
			if (next != null && !next.before( new Date()))
				return;
			
			AlertDialog.Builder noticeBuilder = new AlertDialog.Builder( pa, R.style.ResortAlertDialog);
			noticeBuilder.setIcon( R.drawable.main_info);
			
			AlertDialog.Builder titledBuilder = noticeBuilder.setTitle( "Sharing Notifications");
			titledBuilder.setMessage( "To be alerted when the first share starts for a group, allow the app to show notifications (recommended).");
			titledBuilder.setIcon( 2131755008);
			titledBuilder.setPositiveButton( "Configure…", new SettingsOrCreateGroupListener(this, 0));
			titledBuilder.setNegativeButton( "Not Now", new LeaderboardDialogClickListener(2));
			
			pa.showAlert( noticeBuilder.create(), "ShareNoteAlert", false, true);
			
			long now = System.currentTimeMillis();
			// The next reminder is allowed two session timeouts from now; a 1800000 ms timeout
			// gives 3600000 ms, one hour.
			now += ResortApplication.sessionTimeout * 2L;
			
			Date twoSessions = new Date( now);
			AppPrefs.putDate( "showSharingNotifications", twoSessions);
		}
	}

	@Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_addGroupButton:         	
            	// Only a signed-in user can create a group; otherwise a warning is shown instead
            	// of the dialog.
            	if ( LeaderboardManager.getInstance().currentUserId != null) {
                	// prompt user to enter group name.                	
            		LayoutInflater fact = pa.getLayoutInflater();
            		
            		View layout = fact.inflate( R.layout.group_create_dialog, null);

                	AlertDialog.Builder groupNameBuilder = new AlertDialog.Builder( pa, R.style.ResortAlertDialog);
                	
                	AlertDialog.Builder titledBuilder = groupNameBuilder.setView( layout).setTitle( "New Group");
                	titledBuilder.setMessage( "Enter the name of the group");
                	titledBuilder.setPositiveButton( "Create", new SettingsOrCreateGroupListener(this, 1));
                	titledBuilder.setNegativeButton( "Cancel", new LeaderboardDialogClickListener(1));
            		
                	AlertDialog d = groupNameBuilder.create();
                	
                	groupNameInput = (EditText) layout.findViewById( R.id.groupNameField);
                	groupNameInput.setHint( "minimum 6 characters");
                	groupNameInput.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                	
					d.setOnShowListener(new DialogShowListener( this, 1));
					
                	pa.showAlert( d, "GroupNameAlert", false, true);
                    
            	} else {
                	ResortApplication.showWarnAlert( "Cannot Create Group", "You must be signed-in to create a group.");
            	}
            	
            	return true;
            case R.id.ab_locationsHelp:
            	// The help page and its title follow the mode: the sharing page or the leaderboard
            	// group page.
            	String path = sharingMode ? "file:///android_asset/help/Sharing.html" : 
            		"file:///android_asset/help/Leaderboard_group.html";
            	String pageTitle = sharingMode ? "Location Sharing" : "Leaderboard";
            	
				WebViewController browserVC = WebViewController.newInstance( path, pageTitle);
				pa.pushFragment( browserVC, "groupInfo");            	
            	return true;
        }

        return super.onOptionsItemSelected(item);
    }

    
	@Override
	public final void tappedAt(IndexPath path) {
		if (path.section == 0) {
			// Section 0 taps are matched against the row indexes set in onCreate; section 1 rows
			// index straight into the membership list.
			if (path.row == locationRow) {
				AccountManager.getInstance().showManageDialog(pa,  false);
			} else if (path.row == hideNameRow) {
				if ( LeaderboardManager.getInstance().currentUserId != null) {
					Dictionary options = (Dictionary) AppPrefs.parseStoredXml( "leaderboardHideName");
					
					TrackChoiceDialog choiceBox = new TrackChoiceDialog(options, null);
					
					pa.showDialog(choiceBox, "dialog");
				} else {
	                ResortApplication.showWarnAlert( "Leaderboard Display",	"You must be signed in to change display properties.");
				}
			}
		} else {
			Dictionary group = (Dictionary) LeaderboardManager.getInstance().groupMemberships.get(path.row);
			String name = group.getString("group_name");

			GroupMembersViewController detail = new GroupMembersViewController();

			// The group name serves both as the page title and as the key the detail screen is
			// given.
			detail.args.putString( "pageTitle", name);
			detail.args.putString( "groupName", name);

			pa.showFragment( detail);
		}
	}

	@Override
	public final void removeItemAt(IndexPath path) {
		Dictionary group = (Dictionary) LeaderboardManager.getInstance().groupMemberships.get(path.row);
		String action;
		String warnTitle;
		String warnMessage;

		// Owners are asked to delete the group and non-owners to leave it. The confirm button gets
		// the group through DialogClickListener mode 3, and Cancel gets this fragment and the
		// path.
		if (group.getBoolean("is_owner")) {
			action = "Delete";
			warnTitle = "Really delete group " + group.getString("group_name") + "?";
			warnMessage = "All members will be removed from the group.";
		} else {
			action = "Remove";
			warnTitle = "Really remove yourself from group " + group.getString("group_name") + "?";
			warnMessage = "To rejoin you must be invited.";
		}
		
		AlertDialog.Builder menuBuilder = new AlertDialog.Builder( pa, R.style.ResortAlertDialog);
		
		AlertDialog.Builder titledBuilder = menuBuilder.setTitle( warnTitle);
		titledBuilder.setMessage( warnMessage);
		titledBuilder.setIcon( R.drawable.main_info);
		titledBuilder.setPositiveButton( action, new DialogClickListener( group, 3));
		titledBuilder.setNegativeButton( "Cancel", new ActionClickListener(this, path, 0));

		pa.showAlert( menuBuilder.create(), "ManageGroupAlert", false, false);
	}

	@Override
	public final void startRefresh() {
		 // Pull to refresh refetches memberships, and the result comes back through ResultCallback
		 // in mode 1.
		 LeaderboardManager.getInstance().fetchGroupMemberships(new ResultCallback(this, 1));
	}

	@Override
	public final void onStart() {
		super.onStart();

		ResortApplication.logScreenView( "Activity", sharingMode ? "Manage groups (sharing)" : "Manage groups (leaderboard)");
	}
	
	@Override
	public final void onPause() {
		// Each pause posts an empty result under "LeaderDetailController" for any listener on the
		// parent fragment manager.
		getParentFragmentManager().setFragmentResult( "LeaderDetailController", null);
		
		super.onPause();
	}
	
}

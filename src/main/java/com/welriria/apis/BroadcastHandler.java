/*
 * Routes broadcast intents to one screen: the mode fixed at construction picks both the type the
 * target fragment is cast to and the handler that reads the intent. Each handler compares the
 * intent's action with the data managers' action constants. It answers with the narrowest refresh
 * it can: one row, one section, a full dataUpdated, or a rebuilt options menu. Two extras carry
 * details: "noteIndex" holds a number such as a row or a result flag, and "noteTag" holds a
 * serializable IndexPath or Exception. A mode that does not match the target's class makes the
 * handler's cast throw a ClassCastException.
 */
package com.welriria.apis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import app.lifts.AccountManager;
import app.lifts.CamsManager;
import app.lifts.ConditionsData;
import app.lifts.ContactsManager;
import app.lifts.EventLoader;
import app.lifts.LeaderboardManager;
import app.lifts.LiftStatus;
import app.lifts.LocationTracker;
import app.lifts.PushManager;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import app.ResortReport;
import model.JsonArray;
import tickets.Ticket;

public final class BroadcastHandler extends BroadcastReceiver {
    /**
     * The fragment that every handler casts and refreshes; it is held for as long as the receiver
     * lives.
     */
    public final Fragment target;
    /**
     * Values 0 to 14 each select one controller type in onReceive; any other value goes to the
     * ticket list handler.
     */
    public final int mode;

    public BroadcastHandler(Fragment target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    /**
     * Serves LeaderboardFragment. Changes to the summary, user info, sign-in, settings or groups
     * redraw the screen. A new user or a posted log only starts a new fetch rather than redrawing
     * the current data.
     */
    private void handleLeaderboardFragment(Intent intent) {
        LeaderboardFragment fragment = (LeaderboardFragment) this.target;
        if (LeaderboardManager.leaderSummaryAction.equals(intent.getAction())
			|| LeaderboardManager.leaderUserInfoUpdatedAction.equals(intent.getAction())
			|| AccountManager.authChangedAction.equals(intent.getAction())
			|| SettingsFragment.settingsChangedAction.equals(intent.getAction())
			|| LeaderboardManager.leaderGroupsUpdatedAction.equals(intent.getAction())) {
            // Both the options menu and the table are rebuilt, so both reflect the changed state.
            fragment.pa.invalidateOptionsMenu();
            fragment.dataUpdated();
            return;
        }
        else if (LeaderboardManager.leadUserUpdatedAction.equals(intent.getAction())
				|| LeaderboardManager.leadLogPostedAction.equals(intent.getAction())) {
            LeaderboardManager.getInstance().fetchLeaderboard();
            return;
        }
		else if (LeaderboardManager.leaderImageLoadedAction.equals(intent.getAction())) {
            // noteTag carries the IndexPath of the row whose image arrived; without a tag the
            // table is left untouched.
            IndexPath indexPath = (IndexPath)intent.getSerializableExtra("noteTag");
            if (indexPath != null) {
                fragment.reloadRow(indexPath);
            }
            return;
        }
		else if (LeaderboardManager.leaderErrorAction.equals(intent.getAction())) {
            // Only this action carries an Exception in noteTag; any action not matched above is
            // ignored.
            ResortApplication.showErrorAlert((Exception) intent.getSerializableExtra("noteTag"));
        }
    }

    /**
     * Serves MapScrollViewController: trail and lift updates redraw the map data, and app
     * foreground and background resume or suspend following. Group changes update the following
     * state or the menu, and other actions are ignored.
     */
    private void handleMapScrollView(Intent intent) {
        MapScrollViewController controller = (MapScrollViewController)target;
		if (ResortReport.trailsUpdatedAction.equals(intent.getAction())
			|| LiftStatus.liftsUpdatedAction.equals(intent.getAction())) {
            controller.dataUpdated();
            return;
        }
		else if (".appToForeground".equals(intent.getAction())) {
            MapScrollViewController.resumeFollowingOf(controller);
            return;
        }
		else if (".appToBackground".equals(intent.getAction())) {
			MapScrollViewController.suspendFollowingOf(controller);
			return;
        }
		else if (LeaderboardManager.groupMemberStatusChangedAction.equals(intent.getAction())) {
			controller.updateFollowingState();
            return;
        }
		else if (LeaderboardManager.leaderGroupsUpdatedAction.equals(intent.getAction())) {
			controller.activity.invalidateOptionsMenu();
            return;
        }
    }

    /**
     * Serves TrackViewController. Unlike most handlers it has a fallback: any action not matched
     * below reaches the tail, which rebuilds the menu and refreshes the whole table.
     */
    private void handleTrackViewController(Intent intent) {
        TrackViewController controller = (TrackViewController) this.target;
        if (LocationTracker.loggingChangedAction.equals(intent.getAction())
			|| TrackLogManager.logsUpdatedAction.equals(intent.getAction())) {
            controller.dataUpdated();
            return;
        }
		else if (LeaderboardManager.leadUserUpdatedAction.equals(intent.getAction())) {
            // A new leaderboard user matters only in modern mode, where campaigns are refetched
            // with true passed to refreshCampaigns and the table is redrawn; otherwise the
            // broadcast is dropped.
            if (TrackViewController.getModernMode(controller)) {
                LeaderboardManager.getInstance().refreshCampaigns(true);
                controller.dataUpdated();
            }
            return;
        }
		else if (LeaderboardManager.leaderCampaignsUpdatedAction.equals(intent.getAction())) {
            // noteIndex arrives as a serialized Integer naming the campaign kind. Kind 3 reloads
            // the milestones section and any other kind the campaigns section, each found by name
            // through sectionForOf.
            int campaignKind = (Integer)intent.getSerializableExtra("noteIndex");
            if (campaignKind == 3) {
                controller.reloadSection(TrackViewController.sectionForOf(controller, "track_milestones"));
            } else {
                controller.reloadSection(TrackViewController.sectionForOf(controller, "track_campaigns"));
            }
            return;
        }
		else if (LeaderboardManager.leaderCampaignImageLoadedAction.equals(intent.getAction())) {
            IndexPath indexPath = (IndexPath)intent.getSerializableExtra("noteTag");
            if (indexPath != null) {
                controller.reloadRow(indexPath);
            }
            return;
        }

        controller.pa.invalidateOptionsMenu();
        controller.dataUpdated();
    }

    /**
     * Serves ConditionsViewController (mode 4): a forecast update reloads a single row, and every
     * other action refreshes the whole table.
     */
    private void resolve(Context context, Intent intent) {
        ConditionsViewController controller = (ConditionsViewController)target;
        if (ConditionsData.forecastUpdatedAction.equals(intent.getAction())) {
            int forecastRow = intent.getIntExtra("noteIndex", -1);
            // The row comes from noteIndex and the section from getForecastSection; for example,
            // noteIndex 2 with forecast section 3 reloads IndexPath(3, 2). A missing noteIndex
            // (read as -1) or a negative section drops the update, with no full refresh instead.
            if (forecastRow >= 0) {
                int forecastSection = ConditionsViewController.getForecastSection(controller);
                if (forecastSection >= 0) {
                    controller.reloadRow(new IndexPath(forecastSection, forecastRow));
                }
            }
        } else {
            controller.dataUpdated();
        }
    }

    /**
     * Serves ContactFragment. The action is not checked: a broadcast with noteIndex 1 and an
     * IndexPath in noteTag reloads that row. Everything else is ignored, including a missing
     * noteIndex, which is read as -1.
     */
    private void handleContactFragment(Intent intent) {
        if (intent.getIntExtra("noteIndex", -1) == 1) {
            IndexPath indexPath = (IndexPath)intent.getSerializableExtra("noteTag");
            if (indexPath != null) {
                ((ContactFragment) target).reloadRow(indexPath);
            }
        }
    }

    /**
     * Serves ContactViewController. A contacts update regroups the contacts by the master
     * dictionary's "tags" array and the controller's required keys, stores the groups under
     * "contactGroups" and redraws. A null grouping leaves the old groups and table as they are. An
     * image load reloads one row only when noteIndex is 0.
     */
    private void handleContactView(Intent intent) {
        ContactViewController controller = (ContactViewController)target;
        String action = intent.getAction();
        if (ContactsManager.contactsUpdated.equals(action)) {
            JsonArray contactGroups =
                    ContactsManager.getInstance().groupContacts(
                            (JsonArray)ContactViewController.getMasterDictionary(controller).get("tags"),
                            ContactViewController.getRequiredKeys(controller)
                    );
            if (contactGroups != null) {
                ContactViewController.getMasterDictionary(controller).putObject("contactGroups", contactGroups);
                // The table reads its own sections, so they follow the new groups.
                ContactViewController.setSections(controller, contactGroups);
                controller.dataUpdated();
            }
            return;
        }
        else if (ContactsManager.contactImageLoaded.equals(action)
                && intent.getIntExtra("noteIndex", -1) == 0) {
            IndexPath indexPath = (IndexPath)intent.getSerializableExtra("noteTag");
            if (indexPath != null) {
                controller.reloadRow(indexPath);
            }
        }
    }

    /**
     * Serves EventsSection with the same rule as the contact fragment: noteIndex 1 plus an
     * IndexPath reloads that row, whatever the action.
     */
    private void handleEventsSection(Intent intent) {
        if (intent.getIntExtra("noteIndex", -1) == 1) {
            IndexPath index = (IndexPath)intent.getSerializableExtra("noteTag");
            if (index != null) {
                ((EventsSection) target).reloadRow(index);
            }
        }

    }

    /**
     * Serves EventViewController: an events update refreshes the table, and an image load with
     * noteIndex 0 reloads the single row named in noteTag.
     */
    private void handleEventView(Intent intent) {
        TableFragment controller = (EventViewController)target;
        if (EventLoader.eventsUpdated.equals(intent.getAction())) {
            controller.dataUpdated();
            return;
        }
        else if (EventLoader.eventImageLoaded.equals(intent.getAction())
                && intent.getIntExtra("noteIndex", -1) == 0) {
            IndexPath indexPath = (IndexPath)intent.getSerializableExtra("noteTag");
            if (indexPath != null) {
                controller.reloadRow(indexPath);
                return;
            }
        }

    }

    /**
     * Serves HomeViewController: a tile message change rebuilds the views from the main view, and
     * a popup message change refreshes the popup notice. Both actions are literal strings.
     */
    private void handleHome(Intent intent) {
        HomeViewController controller = (HomeViewController)target;
        String action = intent.getAction();
        if (".tileMessageUpdated".equals(action)) {
            controller.setViews(HomeViewController.getMainView(controller));
            return;
        }
        else if (".popupMessageUpdated".equals(action)) {
            HomeViewController.refreshPopupNotice(controller);
        }
    }

    /**
     * Serves SettingsFragment; the action is not inspected, so every broadcast this receiver gets
     * refreshes the account summary.
     */
    private void handleSettings(Intent intent) {
        ((SettingsFragment) target).updateAccountSummary();
    }

    /**
     * Serves GroupsController: any of the six group, membership, user or sign-in actions refreshes
     * the table and ends the refresh. Of the remaining actions, only the error action does
     * anything: it shows the Exception from noteTag.
     */
    private void handleGroupsController(Intent intent) {
        GroupsController controller = (GroupsController)this.target;
        String action = intent.getAction();
        if (!LeaderboardManager.leaderGroupsUpdatedAction.equals(action) &&
			!AccountManager.authChangedAction.equals(action) &&
			!LeaderboardManager.leaderGroupMembersUpdatedAction.equals(action) &&
			!LeaderboardManager.groupMemberStatusChangedAction.equals(action) &&
			!LeaderboardManager.leadUserUpdatedAction.equals(action) &&
			!LeaderboardManager.leaderUserInfoUpdatedAction.equals(action)) {
            if (LeaderboardManager.leaderErrorAction.equals(intent.getAction())) {
                ResortApplication.showErrorAlert((Exception) intent.getSerializableExtra("noteTag"));
            }
            return;
        }
        controller.dataUpdated();
        controller.endRefresh();
    }

    /**
     * Serves GroupMembersViewController: only the members-updated action refreshes the table and
     * ends its refresh.
     */
    private void handleGroupMembersViewController(Intent intent) {
        TableFragment controller = (GroupMembersViewController) this.target;
        String action = intent.getAction();
        if (LeaderboardManager.leaderGroupMembersUpdatedAction.equals(action)) {
            controller.dataUpdated();
            controller.endRefresh();
        }
    }

    /**
     * Serves LiftsViewController: a lift update refreshes the rows and then the title.
     */
    private void handleLifts(Intent intent) {
        LiftsViewController controller = (LiftsViewController)target;
        if (LiftStatus.liftsUpdatedAction.equals(intent.getAction())) {
            controller.dataUpdated();
            controller.refreshTitle();
        }
    }

    /**
     * Serves PushViewController, calling showSpinner(null) for every push history broadcast. A
     * noteIndex below 0, including a missing extra read as -1, refreshes the table; 0 or more
     * shows the warning alert instead.
     */
    private void handlePush(Intent intent) {
        if (PushManager.pushHistoryAction.equals(intent.getAction())) {
        	ResortApplication.showSpinner(null);
            if (intent.getIntExtra("noteIndex", -1) < 0) {
                ((PushViewController)target).dataUpdated();
            }
			else {
				ResortApplication.showWarnAlert("Notifications", "Unable to retrieve notifications.");
			}
        }
    }

	/**
	 * Serves TicketListController for every mode not matched in onReceive: a tickets update
	 * refreshes the list and ends its refresh.
	 */
	private void handleTicketList(Intent intent) {
		TicketListController controller = (TicketListController)target;
		String action = intent.getAction();
		if (Ticket.ticketsUpdatedAction.equals(action)) {
			controller.dataUpdated();
			controller.endRefresh();
		}
	}

    // mode selects which kind of controller this receiver serves
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Mode 3 is handled inline rather than in a helper. Every case ends in break, so exactly
        // one handler runs per broadcast.
        switch (mode) {
            case 0:
				handleLeaderboardFragment(intent);
				break;
            case 1:
				handleMapScrollView(intent);
				break;
            case 2:
				handleTrackViewController(intent);
				break;
            case 3:
                // Serves CamListController: a full cams update redraws the list, and a network-on
                // broadcast refreshes only if the data is stale.
                CamListController camListController = (CamListController)this.target;
                if (CamsManager.camsUpdatedAction.equals(intent.getAction())) {
                    camListController.dataUpdated();
                    break;
				}
				else if (".networkOn".equals(intent.getAction())) {
                    camListController.refreshIfStale();
                    break;
				}
				else if (CamsManager.camUpdatedAction.equals(intent.getAction())) {
                    // noteIndex becomes the section of the reloaded IndexPath, with row 0, and a
                    // missing extra defaults to 0. For example, 5 reloads section 5, row 0, while
                    // 0x105 has bit 0x100 set and is skipped.
                    int camIndex = intent.getIntExtra("noteIndex", 0);
                    // indexes carrying bits 0x300 are not rows of this list
                    if ((camIndex & 768) == 0) {
                        camListController.reloadRow(new IndexPath(camIndex, 0));
                        break;
                    }
                }
                break;
            case 4:
				resolve(context, intent);
				break;
            case 5:
				handleContactFragment(intent);
				break;
            case 6:
				handleContactView(intent);
				break;
            case 7:
				handleEventsSection(intent);
				break;
            case 8:
				handleEventView(intent);
				break;
            case 9:
				handleHome(intent);
				break;
            case 10:
				handleSettings(intent);
				break;
            case 11:
				handleGroupsController(intent);
				break;
            case 12:
				handleGroupMembersViewController(intent);
				break;
            case 13:
				handleLifts(intent);
				break;
            case 14:
				handlePush(intent);
				break;
            default:
				handleTicketList(intent);
				break;
        }

    }
}

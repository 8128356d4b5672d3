/*
 * Sends fragment results and pull-to-refresh events back to the controller stored in owner, with
 * kind choosing the behaviour. Kind 1 shows leaderboard alerts again after LeaderDetailController
 * returns a result. Other kinds reload seasons when the choice list returns the "seasonYear" key,
 * or reload the "track_logs" section after TrackDetailController.
 */
package com.welriria.apis;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.lifts.TrackLogManager;

/**
 * For kind 1, owner must be a LeaderboardFragment; for any other kind it must be a
 * TrackViewController, except kind 2 (the pull-to-refresh listener), whose owner is a TableFragment.
 * A different owner fails the cast.
 */
public final class ControllerResultListener implements FragmentResultListener, SwipeRefreshLayout.OnRefreshListener {

	public final int kind;
	public final Object owner;

	public ControllerResultListener(Object owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onFragmentResult(String requestKey, Bundle result) {
		switch (kind) {
			case 1:
				if (requestKey.equals("LeaderDetailController"))
					((LeaderboardFragment)owner).showLeaderboardAlerts();
				break;
			default:
				TrackViewController fragment = (TrackViewController)owner;
				// Results under any other request key are ignored.
				if (requestKey.equals("ChoiceListController")) {
					String key = result.getString("defaultKey");
					// Comparing from the literal side means a missing "defaultKey" is simply
					// ignored, as are all other choice keys.
					if ("seasonYear".equals(key)) {
						TrackLogManager.INSTANCE.loadSeasons();
						fragment.dataUpdated();
					}
				} else if (requestKey.equals("TrackDetailController"))
					fragment.reloadSection(TrackViewController.sectionForOf(fragment,"track_logs"));
				break;
		}
	}

	@Override
	public void onRefresh() {
		((TableFragment)owner).startRefresh();
	}

	/**
	 * Casts owner to RemovableItemController, so this works only on a listener constructed with
	 * one. It converts the swipe helper's h through toSectionPosition and removes that row from
	 * the table.
	 */
	public void removeSelectedItem() {
		RemovableItemController removableItemController = (RemovableItemController) owner;
		TableFragment tableFragment = removableItemController.owner;
		IndexPath indexPath = tableFragment.rootAdapter.toSectionPosition(TableFragment.getSwipeHelper(tableFragment).h);
		removableItemController.owner.removeItemAt(indexPath);
	}
}

package listeners;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.lifts.LeaderboardManager;

/**
 * Fragment result listener for "ChoiceListController" results. kind 23 serves GroupsController's
 * hide-name row: ChoiceItemClickListener has already stored the choice in leaderboardHideName, so
 * the profile is sent again with the new is_private value; GroupsController reloads its rows on
 * the leaderboard's user broadcasts.
 */
public final class ChoiceListener implements FragmentResultListener {
    public final int kind;

    public ChoiceListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        LeaderboardManager.getInstance().uploadProfile(null, true);
    }
}

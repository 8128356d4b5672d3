/*
 * Reacts to the leaderboard's two tab rows. Mode 0 serves the season tabs, which set the date
 * span, and any other mode serves the order tabs, which choose the statistic the leaderboard is
 * ordered by. Each choice is saved in AppPrefs and, once the fragment's view exists, triggers a
 * new leaderboard fetch. Reselecting a tab reruns the selection, so it refetches too.
 */
package com.welriria.apis;

import com.google.android.material.tabs.TabLayout;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;

public final class SegmentSelectionListener implements TabLayout.OnTabSelectedListener {
    public final LeaderboardFragment owner;
    public final int mode;

    public SegmentSelectionListener(LeaderboardFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        switch (this.mode) {
            case 0:
                onSeasonTabSelected(tab);
                break;
            default:
                onModeTabSelected(tab);
                break;
        }
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        switch (this.mode) {
            case 0:
                onSeasonTabReselected(tab);
                break;
            default:
                onModeTabReselected(tab);
                break;
        }
    }

    private void onModeTabSelected(TabLayout.Tab tab) {
        // tabIdx is the stored statistic mode, and the statistics not used for ordering are
        // requested as extra properties. For example, with the days tab and leadOrderMode 2,
        // ordering uses total_days_skied and the extras are statKeys[2] and total_tracks.
        int tabIdx = AppPrefs.getInt("leadOrderMode");
        int selectedTab = tab.getPosition();
        if (selectedTab == owner.daysTabIndex) {
            LeaderboardManager.getInstance().leaderboardParams.put("total_days_skied", "order_by");
            LeaderboardManager.getInstance().additionalProperties = new model.JsonArray(new model.JsonNumber(LeaderboardFragment.statKeys[tabIdx]), new model.JsonNumber("total_tracks"));
        } else if (selectedTab == owner.tracksTabIndex) {
            LeaderboardManager.getInstance().leaderboardParams.put("total_tracks", "order_by");
            LeaderboardManager.getInstance().additionalProperties = new model.JsonArray(new model.JsonNumber(LeaderboardFragment.statKeys[tabIdx]), new model.JsonNumber("total_days_skied"));
        } else {
            int i = AppPrefs.getInt("leadOrderMode");
            owner.modeTabs.getTabAt(0).setText(
                    DataUtils.metric ? LeaderboardFragment.metricLabels[i] : LeaderboardFragment.imperialLabels[i]
            );
            LeaderboardManager.getInstance().leaderboardParams.put(LeaderboardFragment.statKeys[i], "order_by");
            LeaderboardManager.getInstance().additionalProperties = new model.JsonArray(new model.JsonNumber("total_days_skied"), new model.JsonNumber("total_tracks"));
        }
        // The tab position is stored, not the statistic key.
        AppPrefs.putInt(selectedTab, "leadSelectedOrder");
        // Before the view is created, only the parameters and the preference change.
        if (owner.viewCreated) {
            LeaderboardManager.getInstance().fetchLeaderboard();
        }
    }

    private void onModeTabReselected(TabLayout.Tab tabItem) {
        onModeTabSelected(tabItem);
    }

    private void onSeasonTabSelected(TabLayout.Tab tabItem) {
        int n;
        // with a single tab the span falls back to mode 4
        if (owner.seasonTabs.getTabCount() > 1) {
            n = tabItem.getPosition();
        } else {
            n = 4;
        }
        // The chosen span and the stored season offset set the owner's date range before the span
        // is saved.
        owner.updateDateRange(n, AppPrefs.getInt("leadSeasonOffset"));
        AppPrefs.putInt(n, "leadSpanMode");
        if (owner.viewCreated) {
            LeaderboardManager.getInstance().fetchLeaderboard();
        }
    }

    private void onSeasonTabReselected(TabLayout.Tab tabItem) {
        onSeasonTabSelected(tabItem);
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}

package com.welriria.apis;

import X3.d_2;
import X3.g_2;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;

/**
 * Shared by two tab rows. Mode 0 handles span tabs, and any other mode handles ordering tabs.
 * Reselecting a tab repeats its selection.
 */
public final class SegmentSelectionListener implements d_2 {
    public final LeaderboardFragment owner;
    public final int mode;

    public SegmentSelectionListener(LeaderboardFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void a(g_2 tab) {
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
    public final void b(g_2 tab) {
        switch (this.mode) {
            case 0:
                onSeasonTabReselected(tab);
                break;
            default:
                onModeTabReselected(tab);
                break;
        }
    }

    /**
     * The days and tracks tabs order by their own total and also request statKeys[leadOrderMode]
     * plus the other total. For example, the tracks tab orders by "total_tracks" with extras
     * statKeys[mode] and "total_days_skied".
     */
    private void onModeTabSelected(g_2 tab) {
        int tabIdx = AppPrefs.getInt("leadOrderMode");
        int selectedTab = tab.b;
        if (selectedTab == owner.daysTabIndex) {
            LeaderboardManager.getInstance().leaderboardParams.A("total_days_skied", "order_by");
            LeaderboardManager.getInstance().additionalProperties = new x2.e_2(new x2.l_2(LeaderboardFragment.statKeys[tabIdx]), new x2.l_2("total_tracks"));
        } else if (selectedTab == owner.tracksTabIndex) {
            LeaderboardManager.getInstance().leaderboardParams.A("total_tracks", "order_by");
            LeaderboardManager.getInstance().additionalProperties = new x2.e_2(new x2.l_2(LeaderboardFragment.statKeys[tabIdx]), new x2.l_2("total_days_skied"));
        } else {
            int i = AppPrefs.getInt("leadOrderMode");
            owner.modeTabs.h(0).b(
                    DataUtils.useMetric ? LeaderboardFragment.metricLabels[i] : LeaderboardFragment.imperialLabels[i]
            );
            LeaderboardManager.getInstance().leaderboardParams.A(LeaderboardFragment.statKeys[i], "order_by");
            LeaderboardManager.getInstance().additionalProperties = new x2.e_2(new x2.l_2("total_days_skied"), new x2.l_2("total_tracks"));
        }
        // The tab position is stored even before the view exists. The leaderboard reloads only
        // once the view has been created.
        AppPrefs.setInt(selectedTab, "leadSelectedOrder");
        if (owner.viewCreated) {
            LeaderboardManager.getInstance().refreshLeaderboard();
        }
    }

    private void onModeTabReselected(g_2 tabItem) {
        onModeTabSelected(tabItem);
    }

    private void onSeasonTabSelected(g_2 tabItem) {
        int n;
        // with a single tab the span falls back to mode 4
        if (owner.seasonTabs.getTabCount() > 1) {
            n = tabItem.b;
        } else {
            n = 4;
        }
        // The span is applied with the stored "leadSeasonOffset" before the chosen span mode is
        // saved.
        owner.updateSpan(n, AppPrefs.getInt("leadSeasonOffset"));
        AppPrefs.setInt(n, "leadSpanMode");
        if (owner.viewCreated) {
            LeaderboardManager.getInstance().refreshLeaderboard();
        }
    }

    private void onSeasonTabReselected(g_2 tabItem) {
        onSeasonTabSelected(tabItem);
    }
}

package com.welriria.apis;

import android.view.View;
import android.widget.PopupWindow;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;

/**
 * When the custom date popup closes, both picker dates are saved as preferences and the
 * leaderboard is fetched again.
 */
public final class DateRangeDismissListener implements PopupWindow.OnDismissListener
{
	public final LeaderboardFragment controller;

	public DateRangeDismissListener(LeaderboardFragment controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onDismiss()
	{
		LeaderboardFragment lc = controller;
		View fragmentView = lc.pa.findViewById(R.id.fragmentContainer);
		fragmentView.setForeground(null);

		int startDate = lc.customStartPicker.getDayOfMonth();
		// DatePicker months start at 0, so adding 1 gives 1–12 for formatDate.
		int startMonth = lc.customStartPicker.getMonth() + 1;
		int startYear = lc.customStartPicker.getYear();
		String startString = DataUtils.formatDate(startDate, startMonth, startYear);
		AppPrefs.putString("leadCustomStartDate", startString);

		int endDate = lc.customEndPicker.getDayOfMonth();
		int endMonth = lc.customEndPicker.getMonth() + 1;
		int endYear = lc.customEndPicker.getYear();
		String endString = DataUtils.formatDate(endDate, endMonth, endYear);
		AppPrefs.putString("leadCustomEndDate", endString);

		lc.updateDateRange(0, 0);

		LeaderboardManager.getInstance().fetchLeaderboard();
	}
}

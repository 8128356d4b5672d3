package com.welriria.apis;

import com.welriria.app.R;
import android.view.View;
import android.widget.PopupWindow;

import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;

/**
 * When the custom date popup closes, both picker dates are saved as date preferences (read back
 * with AppPrefs.getDate) and the leaderboard is fetched again.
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
		View fragmentView = lc.pa.findViewById(R.id.mainFrame);
		fragmentView.setForeground(null);

		int startDate = lc.customStartPicker.getDayOfMonth();
		// DatePicker months start at 0, so adding 1 gives 1–12 for makeDate.
		int startMonth = lc.customStartPicker.getMonth() + 1;
		int startYear = lc.customStartPicker.getYear();
		AppPrefs.putDate("leadCustomStartDate", DataUtils.makeDate(startDate, startMonth, startYear));

		int endDate = lc.customEndPicker.getDayOfMonth();
		int endMonth = lc.customEndPicker.getMonth() + 1;
		int endYear = lc.customEndPicker.getYear();
		AppPrefs.putDate("leadCustomEndDate", DataUtils.makeDate(endDate, endMonth, endYear));

		lc.updateDateRange(0, 0);

		LeaderboardManager.getInstance().fetchLeaderboard();
	}
}

package com.welriria.apis;

import android.widget.ListView;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import dialog.AlertBuilder;
import dialog.AlertDialog;
import model.Dictionary;

public final class LiftReportDialog extends AlertDialog {

    /**
     * Builds and shows a list dialog of the lift's details, one row per LiftStatus key.
     */
    public LiftReportDialog(final MainActivity activity, final Dictionary item) {
        super(activity, 0);
        InfoListAdapter adapter = new InfoListAdapter(activity, item);
        AlertBuilder builder = new AlertBuilder(activity, R.style.ListAlertDialog).setTitle(DataUtils.formatTitle(item.getString("name")));
        LeaderboardDialogClickListener listener = new LeaderboardDialogClickListener(5);
        builder.P.adapter = adapter;
        builder.P.clickListener = listener;

        AlertDialog dialog = builder.create();
        ListView list = dialog.controller.listView;
        list.setSelector(R.drawable.list_highlight);
        activity.showAlert(dialog, "LiftDetailAlert", true, false);
        // The screen view is logged under the lift's name.
        ResortApplication.logScreenView("Report", "Lift: " + item.getString("name"));
    }

}

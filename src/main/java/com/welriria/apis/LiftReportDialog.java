/*
 * Shows a list dialog of one lift's details, titled with its formatted name, and logs a "Report"
 * screen view.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import model.Dictionary;

public final class LiftReportDialog extends AlertDialog {

    public LiftReportDialog(final MainActivity activity, final Dictionary item) {
        // Constructing the object does all the work: it builds a dialog from the builder and hands
        // that dialog to the activity to show.
        super(activity, 0);
        InfoListAdapter adapter = new InfoListAdapter(activity, item);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.ListAlertDialog).setTitle(DataUtils.formatName(item.getString("name")));
        LeaderboardDialogClickListener listener = new LeaderboardDialogClickListener(5);
        builder.setAdapter(adapter, listener);

        AlertDialog dialog = builder.create();
        ListView list = dialog.getListView();
        list.setSelector(R.drawable.list_highlight);
        activity.showAlert(dialog, "LiftDetailAlert", true, false);
        ResortApplication.logScreenView("Report", "Lift: " + item.getString("name"));
    }

}

/*
 * Lists lifts grouped into sections, all read from the LiftStatus singleton. Each entry of
 * liftGroups is a section titled by "groupName", and its "lifts" array gives the rows. onCreate
 * hands the liftsUpdatedAction filter and a broadcast handler to TableFragment's lFilter and
 * lReceiver fields. On every resume the bottom bar title is refreshed. A tap opens the lift's url
 * in a web view when one is present, and a LiftReportDialog otherwise.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.Date;

import app.lifts.DataUtils;
import app.lifts.LiftStatus;
import app.lifts.ResortApplication;
import app.home.MainActivity;
import model.Dictionary;
import model.JsonArray;

public class LiftsViewController extends TableFragment {

    /**
     * Label tables indexed by a small integer code; index 0 is "No", and a code outside the array
     * length would throw.
     */
    public static final String[] yesNoLabels = new String[] {"No", "Yes"};
    public static final String[] positionLabels = new String[] {"No", "Bottom", "Top", "Bottom & Top", "Middle", "Bottom & Middle"};

    public String pageTitle;

    /**
     * Created together with the fragment, so onCreate can hand the same instance to lReceiver.
     */
    public final BroadcastHandler broadcastReceiver = new BroadcastHandler(this, 13);

    /**
     * Page factory called by MainActivity.openPage; the lift table reads its settings from
     * LiftStatus, not from the page entry.
     */
    public static LiftsViewController newInstance(Dictionary page) {
        return new LiftsViewController();
    }

    @Override
    public BaseCellHolder holderForType(int type) {
        return new DetailRowBinder(this, 0);
    }

    @Override
    public int numberOfRowsInSection(int section) {
        // The row count comes from the section's own "lifts" array; the cast fails if a group is
        // not a Dictionary.
        Dictionary group = (Dictionary) LiftStatus.getInstance().liftGroups.get(section);
        return ((JsonArray) group.get("lifts")).items.size();
    }

    @Override
    public int numberOfSections() {
        return LiftStatus.getInstance().liftGroups.items.size();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onStart and onResume run.
        lFilter = new IntentFilter(LiftStatus.liftsUpdatedAction);
        lReceiver = this.broadcastReceiver;
        pageTitle = args.getString("pageTitle");
        LiftStatus status = LiftStatus.getInstance();
        // The table's settings come from the shared LiftStatus config, not from the page entry.
        configureFromDictionary(status.config);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is replaced only when tracking is allowed; otherwise the inherited menu is left
        // as it is.
        if (pa.isTrackingAllowed()) {
            menu.clear();
            inflater.inflate(R.menu.lifts_menu, menu);
            pa.tintMenuIcons(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refreshItem) {
            // The spinner is shown only when refresh(true) returns true; onPause later calls
            // showSpinner(null) on the way out.
            if (LiftStatus.getInstance().refresh(true)) {
                ResortApplication.showSpinner("");
            }
        }
        // Returns true for every item, so items not handled here are still reported as consumed.
        return true;
    }

    @Override
    public void onPause() {
        ResortApplication.showSpinner(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTitle();
    }

    @Override
    public void onStart() {
        super.onStart();
        ResortApplication.logScreenView("Report", "Lifts");
    }

    public void refreshTitle() {
        // Title priority: LiftStatus.currentTitle first, then pageTitle formatted with
        // parsedUpdate, then plain pageTitle when there is no update date.
        String title = LiftStatus.currentTitle;
        if (title == null) {
            LiftStatus status = LiftStatus.getInstance();
            Date date = status.parsedUpdate;
            title = (date != null ? DataUtils.formatDate(pageTitle, date) : pageTitle);
        }
        // The title is written back into args, and the bar then reads the pageTitle argument of
        // whatever fragment occupies R.id.screen.
        args.putString("pageTitle", title);
        MainActivity homeActivity = pa;
        Fragment fragment = homeActivity.fragmentManager.findFragmentById(R.id.screen);
        homeActivity.bottomBarController.setTitle(fragment.getArguments().getString("pageTitle"));
    }

    @Override
    public void tappedAt(IndexPath indexPath) {
        LiftStatus status = LiftStatus.getInstance();
        Dictionary liftDict = (Dictionary) status.liftGroups.get(indexPath.section);
        Dictionary liftStatus = (Dictionary) ((JsonArray) liftDict.get("lifts")).get(indexPath.row);
        // Lifts with a "url" entry open in a web view with an empty title; all others go to
        // LiftReportDialog.
        if (liftStatus.entries.containsKey("url")) {
            pa.showFragment(WebViewController.newInstance(liftStatus.getString("url"), ""));
        }
        else {
            new LiftReportDialog(pa, liftStatus);
        }
    }

    @Override
    public String titleForHeaderInSection(int section) {
        LiftStatus status = LiftStatus.getInstance();
        Dictionary group = (Dictionary) status.liftGroups.get(section);
        return group.getString("groupName");
    }
}

/*
 * Acts as the row holder for two lists, chosen by constructor. Kind 0 shows a leaderboard group
 * with member and sharing counts. Kind 1 shows one logged run with a checkbox that enables or
 * disables its track. bind fills the views from LeaderboardManager or the controller's log, and
 * onCheckedChanged writes the checkbox choice back into the same data.
 */
package com.welriria.apis;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;
import app.lifts.ResortApplication;
import model.CellSize;
import model.DateFormats;
import model.Dictionary;
import model.JsonArray;

public final class RowViewHolder extends BaseCellHolder implements CompoundButton.OnCheckedChangeListener {
    /**
     * Typed as Object because kind 0 keeps the bound group Dictionary here while kind 1 keeps its
     * CheckBox; every cast of it relies on kind matching the constructor used.
     */
    public Object item;
    public final TableFragment adapter;
    public final int kind;
    public final TextView titleView;
    public final TextView detailView;

    public RowViewHolder(GroupsController controller) {
        super(controller, controller.vInflater.inflate(2131558590, controller.recyclerView, false));
        this.kind = 0;
        this.adapter = controller;
        this.titleView = (TextView) this.itemView.findViewById(2131362782);
        TextView subtitleView = (TextView) this.itemView.findViewById(2131362524);
        this.detailView = (TextView) this.itemView.findViewById(2131362751);
    }

    public RowViewHolder(TrackDetailController controller) {
        super(controller, controller.vInflater.inflate(2131558561, controller.recyclerView, false));
        this.kind = 1;
        this.adapter = controller;
        this.titleView = (TextView) this.itemView.findViewById(2131362755);
        this.detailView = (TextView) this.itemView.findViewById(2131362751);
        this.item = (CheckBox) this.itemView.findViewById(2131362011);
        ((CheckBox) this.item).setOnCheckedChangeListener(this);
        setItemEnabled(false);
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.kind) {
            case 0:
                LeaderboardManager manager = LeaderboardManager.getInstance();
                // Checking makes this row's group the sharing group; unchecking passes null and
                // clears it rather than choosing another group.
                Object obj = isChecked ? this.item : null;
                manager.setSharingGroup((Dictionary) obj);
                SectionedListAdapter section = ((GroupsController) this.adapter).rootAdapter;
                // Row counts are recomputed before the whole root adapter is notified, so every
                // row redraws against the new sharing state, not just this one.
                section.computeRowCounts();
                section.notifyDataSetChanged();
                return;
            default:
                // The checkbox state is written into the run at this holder's current row as a
                // CellSize-wrapped boolean under trackEnabled.
                Object logRun = ((JsonArray) ((TrackDetailController) this.adapter).log.get("logRuns")).get(currentItem().row);
                ((Dictionary) logRun).put("trackEnabled", new CellSize(isChecked));
                return;
        }
    }

    @Override
    public final void bind(IndexPath indexPath) {
        switch (this.kind) {
            case 0:
                this.item = (Dictionary) LeaderboardManager.getInstance().groupMemberships.get(indexPath.row);
                JsonArray members = (JsonArray) ((Dictionary) this.item).get("leadGroupMembers");
                // A filled circle marks a group the user owns, and an empty circle marks one they
                // only belong to.
                String header = ((Dictionary) this.item).getBoolean("is_owner") ? "\u25cf" : "\u25cb";
                header = header + " " + ((Dictionary) this.item).getString("group_name");
                this.titleView.setText(header);
                if (members != null) {
                    ArrayList membersArray = members.items;
                    int count = membersArray.size();
                    int sharing = 0;
                    for (Object s : membersArray) {
                        Dictionary item = (Dictionary) s;
                        // With the negations expanded, a member is counted only when its id
                        // differs from this row's id and it is sharing location.
                        if (!(item.getString("id").equals(((Dictionary) this.item).getString("id")) || !item.getBoolean("is_sharing_location"))) {
                            sharing++;
                        }
                    }
                    if (((GroupsController) this.adapter).sharingMode) {
                        // For example, three members with two counted gives "3 members, 2
                        // sharing", and a single member uses the singular word. Outside sharing
                        // mode, only the member count is shown.
                        this.detailView.setText(String.format(count == 1 ? "%d member, %d sharing" : "%d members, %d sharing", new Object[]{count, sharing}));
                        return;
                    } else {
                        this.detailView.setText(String.format(count == 1 ? "%d member" : "%d members", new Object[]{count}));
                        return;
                    }
                }
                // A group without a members array gets an empty detail line, which also clears
                // text left over from a recycled row.
                this.detailView.setText(null);
                return;
            default:
                TrackDetailController controller = (TrackDetailController) this.adapter;
                Dictionary run = (Dictionary) ((JsonArray) controller.log.get("logRuns")).get(indexPath.row);
                double startTime = ((CellSize) run.get("trackStartTime")).value;
                String info = controller.timeFormat.format(DateFormats.toDate(startTime));
                double trackDistance = ((CellSize) run.get("trackDistance")).value;
                double trackDrop = ((CellSize) run.get("trackDrop")).value;
                double trackDuration = ((CellSize) run.get("trackDuration")).value;
                float maxSpeed;
                String liftName;
                if (ResortApplication.dataStore.loggingDownhill) {
                    // Downhill logging puts the distance divided by 1000 in the title and splits
                    // the duration into hours and minutes; for example, 5400 gives "1 hr 30 min".
                    this.titleView.setText(String.format("%d (%s)  %s", new Object[]{indexPath.row + 1, info, DataUtils.formatDistance((float) trackDistance / 1000, true)}));
                    this.detailView.setText(String.format("%d hr %d min", new Object[]{(long) trackDuration / 60 / 60, (long) trackDuration / 60 % 60}));
                } else {
                    maxSpeed = (float) ((CellSize) run.get("trackMaxSpeed")).value;
                    // The dash placeholder seeds both the average and maximum text, and each is
                    // replaced only by a positive value.
                    String str = "\u2014\u2014";
                    String maxText = maxSpeed > 0.0f ? DataUtils.formatSpeed((3600.0f * maxSpeed) / 1000.0f) : str;
                    // Average speed is distance over duration, scaled by 3600/1000 like the
                    // maximum, so 5.0 becomes 18.0 before formatting. A NaN from 0/0 fails the
                    // check and leaves the dash.
                    double avg = trackDistance / trackDuration;
                    if (avg > 0) {
                        str = DataUtils.formatSpeed((float) ((avg * 3600) / 1000.0d));
                    }
                    // A run with a tracklift entry gets a "From <name>" line above the timing.
                    if (run.get("tracklift") != null) {
                        liftName = "From " + ((Dictionary) run.get("tracklift")).get("name") + "\n";
                    } else {
                        liftName = "";
                    }
                    this.titleView.setText(String.format("%d (%s)  %s", new Object[]{indexPath.row + 1, info, DataUtils.formatVertical((float) trackDrop, true)}));
                    if (ResortApplication.hideSpeed) {
                        // The duration is split into whole minutes and seconds; for example, 125
                        // gives "2 min 5 sec". When hideSpeed is set, the average and max speed
                        // part is dropped.
                        this.detailView.setText(liftName + String.format("%d min %d sec", new Object[]{(long) trackDuration / 60, (long) trackDuration % 60}));
                    } else {
                        this.detailView.setText(liftName + String.format("%d min %d sec", new Object[]{(long) trackDuration / 60, (long) trackDuration % 60}) + ", " + str + " (max " + maxText + ")");
                    }
                }
                ((CheckBox) this.item).setChecked(((CellSize) run.get("trackEnabled")).booleanValue());
                return;
        }
    }
}

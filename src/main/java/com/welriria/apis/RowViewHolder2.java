/*
 * Binds one row (title, detail text, icon and an optional action image) for five different tables.
 * kind picks both the binding and the type the owner is cast to: 0 track detail actions, 1 groups,
 * 2 group members, 3 track view, any other value water detail. Each binding reads its data from
 * the owning controller by the IndexPath and sets only the views its row needs. Views it skips
 * keep what the layout or an earlier bind put there.
 */
package com.welriria.apis;

import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.AccountManager;
import app.lifts.AppPrefs;
import app.lifts.DataUtils;
import app.lifts.LeaderboardManager;

public final class RowViewHolder2 extends BaseCellHolder {
    /**
     * The same object as owner; the Strava row reads its shared more image from here.
     */
    public final TableFragment hostController;
    public final TableFragment owner;
    public final TextView titleView;
    public final TextView detailView;
    public final ImageView iconView;
    public final int kind;
    public final ImageView actionView;

    public RowViewHolder2(TableFragment owner, int kind) {
        super(owner, owner.vInflater.inflate(2131558573, owner.recyclerView, false));
        this.owner = owner;
        this.hostController = owner;
        this.titleView = itemView.findViewById(2131362755);
        this.detailView = itemView.findViewById(2131362751);
        this.iconView = itemView.findViewById(2131361993);
        this.actionView = itemView.findViewById(2131361995);
        this.kind = kind;
    }

    private void bindTrackDetail(IndexPath indexPath) {
        // rowTypes maps each row to one of five actions, 0 to 4; any other value leaves the row as
        // it was.
        int rowType = ((TrackDetailController) this.owner).rowTypes[indexPath.row];
        ImageView icon = this.iconView;
        if (rowType == 0) {
            this.titleView.setText("View in Google Earth");
            icon.setImageResource(2131231381);
        } else if (rowType == 1) {
            this.titleView.setText("Email as KML Document");
            icon.setImageResource(2131231381);
        } else if (rowType == 2) {
            this.titleView.setText("Email as GPX Document");
            icon.setImageResource(2131231509);
        } else if (rowType == 3) {
            this.titleView.setText("Post Log to Leaderboard");
            icon.setImageResource(2131231403);
        } else if (rowType == 4) {
            this.titleView.setText("Post to Strava as Activity");
            icon.setImageResource(2131231673);
            // Only the Strava row gets the action image, with this holder as its click listener.
            ImageView action = this.actionView;
            action.setOnClickListener(this);
            action.setImageDrawable(this.hostController.moreImage);
        }
    }

    private void bindGroups(IndexPath indexPath) {
        GroupsController controller = (GroupsController) this.owner;
        // Only section 0 is bound; rows in other sections keep whatever they showed before.
        if (indexPath.section == 0) {
            if (indexPath.row == controller.locationRow) {
                this.titleView.setText("Status");
                // Signed in shows the profile name in curly quotes. A known user id without a
                // sign-in reports the data as unreachable. Otherwise the prompt depends on
                // sharingMode.
                if (LeaderboardManager.getInstance().isSignedIn()) {
                    this.detailView.setText("signed in as \u201c" + AccountManager.getInstance().profile.getString("display_name") + '\u201d');
                    return;
                }

                if (LeaderboardManager.getInstance().currentUserId != null) {
                    this.detailView.setText("unable to access your data");
                    return;
                }
                this.detailView.setText(controller.sharingMode ? "sign in to manage sharing" : "sign in to post scores");
                return;
            }

            // Any other row in section 0 shows the stored "leaderboardHideName" preference: its
            // "name" as the title, and as the detail the entry of "values" keyed by the text form
            // of the "state" number.
            model.Dictionary template = (model.Dictionary)AppPrefs.parseStoredXml("leaderboardHideName");
            this.titleView.setText(template.getString("name"));
            model.Dictionary values = (model.Dictionary)template.get("values");
            model.CellSize state = (model.CellSize)template.get("state");
            String key = "";
            // the stored number is looked up by its text form
            switch (state.type) {
                // For example, a state of type 2 holding true looks up values["true"], and a state
                // of type 0 holding 1 looks up values["1"].
                case 0:
                    key = String.valueOf(state.longValue);
                    break;
                case 1:
                    key = String.valueOf(state.value);
                    break;
                case 2:
                    key = String.valueOf(state.boolValue());
                    break;
                default:
                    throw new IllegalStateException("The NSNumber instance has an invalid type: " + state.type);
            }
            this.detailView.setText(values.getString(key));
        }
    }

    private void bindGroupMember(IndexPath indexPath) {
        GroupMembersViewController controller = (GroupMembersViewController)this.owner;
        model.Dictionary member = (model.Dictionary)((model.JsonArray)controller.group.get("leadGroupMembers")).get(indexPath.row);
        // Member rows are shown disabled, matching the page's empty tappedAt.
        this.setItemEnabled(false);
        StringBuilder builder = new StringBuilder();
        builder.append(member.getString("display_name"));
        String meLabel = null;
        // The name gets a suffix built from up to two labels: "Name (me)", "Name (manager)" or
        // "Name (me, manager)". With neither label it stays "Name".
        if (controller.group.getString("id").equals(member.getString("id"))) {
            meLabel = "me";
        }

        String managerLabel = null;
        if (member.getBoolean("is_owner")) {
            managerLabel = "manager";
        }

        if (meLabel != null || managerLabel != null) {
            builder.append(" (");
            if (managerLabel == null) {
                builder.append(meLabel);
            } else if (meLabel == null) {
                builder.append(managerLabel);
            } else {
                builder.append(meLabel + ", " + managerLabel);
            }
            builder.append(")");
        }
        this.titleView.setText(builder.toString());
        // A pending invitation shows "invited"; any other status shows whether the member shares
        // location.
        if (member.getString("status").equals("PENDING_USER_ACCEPTANCE")) {
            this.detailView.setText("invited");
        } else {
            this.detailView.setText(member.getBoolean("is_sharing_location") ? "sharing" : "active");
        }
    }

    private void bindTrackView(IndexPath indexPath) {
        TrackViewController controller = (TrackViewController)this.owner;
        model.Dictionary row = TrackViewController.dictionaryForSectionRowOf(controller, indexPath);
        String cellType = row.getString("cellIdentifier");
        // Only the tips and leaderboard cells get a title; other identifiers leave the title
        // unchanged.
        switch (cellType) {
            case "tips":
                this.titleView.setText("Important Tips on Tracking");
                break;
            case "leaderboard":
                this.titleView.setText("Leaderboard");
        }
    }

    private void bindWaterDetail(IndexPath indexPath) {
        WaterDetailViewController controller = (WaterDetailViewController)this.owner;
        model.Dictionary row = (model.Dictionary)controller.list.get(indexPath.row);

        String dataKey = row.getString("dataKey");
        String value = controller.item.getString(dataKey);
        // Only the two distance keys are reformatted, from their float value, by
        // DataUtils.formatDistance. Other values are shown as stored text, and a missing value
        // stays null.
        if (value != null && (dataKey.equals("straightDistance") || dataKey.equals("shoreDistance"))) {
            value = DataUtils.formatDistance(controller.item.getFloat(dataKey), false);
        }
        this.titleView.setText(row.getString("title"));
        this.detailView.setText(value);
    }

    @Override
    public final void bind(IndexPath indexPath) {
        switch (this.kind) {
            case 0:
                bindTrackDetail(indexPath);
                break;
            case 1:
                bindGroups(indexPath);
                break;
            case 2:
                bindGroupMember(indexPath);
                break;
            case 3:
                bindTrackView(indexPath);
                break;
            default:
                bindWaterDetail(indexPath);
        }
    }

}

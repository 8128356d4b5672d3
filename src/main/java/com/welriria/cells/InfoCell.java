/*
 * Shows one info tile with a left and a right label, whose content is chosen by textID. 0 shows
 * only the configured title, 1 shows today's event count, and 2 shows today's and the season's
 * tracking figures. The constructor adds the broadcast actions that the chosen mode depends on to
 * the base filter and registers the receiver. update then re-runs the matching content method, so
 * plain tiles never change after construction. unregister detaches the receiver again.
 */
package com.welriria.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.welriria.apis.SettingsFragment;
import com.welriria.app.R;

import app.lifts.DataUtils;
import app.lifts.EventLoader;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;

import model.Dictionary;

public class InfoCell extends BaseCell {
    String imageKey;
    /**
     * These are the values of the textID config key; any other value gets only an image and no
     * label text.
     */
    public static final int  TEXTID_PLAIN = 0;
    public static final int  TEXTID_EVENTS = 1;
    public static final int  TEXTID_TRACKING = 2;
    private int textId;
    public TextView leftLabel;
    public TextView rightLabel;

    public InfoCell(Context context) {
        super(context);
    }

    public InfoCell(Context context, Dictionary config) {
        super(context, R.layout.cell_info, config);
        this.leftLabel = (TextView) findViewById(R.id.value0);
        this.rightLabel = (TextView) findViewById(R.id.value2);
        // The centre label replaces the title view that BaseCell looked up, so setTitle and
        // formatTitle write into it.
        this.title = (TextView) findViewById(R.id.value1);
        if(BaseCell.standardFace != null) {
            this.leftLabel.setTypeface(BaseCell.standardFace);
            this.rightLabel.setTypeface(BaseCell.standardFace);
        }

        this.textId = config.getInt("textID");
        if(this.textId == TEXTID_EVENTS) {
            filter.addAction(EventLoader.eventsUpdated);
            // Event tiles set their image inside setEventContent, so each refresh evaluates the
            // image again, for example a dateImage that follows the day.
            this.setEventContent();
        }
        else {
            if(this.textId == TEXTID_PLAIN) {
                this.setTitle();
            }
            else if(this.textId == TEXTID_TRACKING) {
                this.setTrackContent();
                filter.addAction(TrackLogManager.seasonLogsUpdatedAction);
                filter.addAction(LocationTracker.loggingChangedAction);
                filter.addAction(SettingsFragment.settingsChangedAction);
            }
            this.setImage();
        }

        // The receiver is registered in every mode, because the filter always holds the base
        // .appToForeground action.
        ResortApplication.eventBus.registerReceiver(this.receiver, this.filter);
        return;
    }

    public void setEventContent() {
        String format;
        EventLoader loader = EventLoader.getInstance();
        TextView leftLabel = this.leftLabel;
        int count = loader.todayEvents.items.size();
        if(count == 0) {
            format = "Upcoming Events…";
        }
        else {
            // A count of 1 gives 1 Event Today and 3 gives 3 Events Today; a count of 0 uses the
            // fixed Upcoming Events text.
            format = count == 1 ? "%d Event Today" : "%d Events Today";
            format = String.format(format, new Object[]{Integer.valueOf(count)});
        }

        leftLabel.setText(((CharSequence) format));
        this.setImage();
    }

    public void setTrackContent() {
        // Bit 4 of the tracking mode turns the icon green. Otherwise the icon uses the tint, or 0
        // when keepIconColor is set.
        if((LocationTracker.getInstance().trackingMode & 4) != 0) {
            this.imageView.setColorFilter(Color.GREEN);
        }
        else {
            this.imageView.setColorFilter(this.dictionary.getBoolean("keepIconColor") ? 0 : this.tintColor);
        }

        TrackLogManager logManager = TrackLogManager.INSTANCE;
        Dictionary latest = logManager.getLatestLog();
        // Stays 0 when there is no latest log, so the Today figure shows zero.
        float logDistance = 0;
        float m;
        if(ResortApplication.dataStore.summerSeason) {
            if(latest != null) {
                logDistance = latest.getFloat("logDistance");
            }

            m = logManager.seasonLogStats.minSpeed;
            // Summer figures are divided by 1000 before formatting; for example, 12500 is passed
            // as 12.5. The season figure is taken from seasonLogStats.minSpeed.
            this.leftLabel.setText("Today: " + DataUtils.formatDistance(logDistance / 1000F, true));
            this.rightLabel.setText("Season: " + DataUtils.formatDistance(m / 1000F, true));
            return;
        }

        if(latest != null) {
            // Winter uses the latest log's logDrop and seasonLogStats.minAccuracy, formatted as
            // lengths without scaling.
            logDistance = latest.getFloat("logDrop");
        }

        m = logManager.seasonLogStats.minAccuracy;
        this.leftLabel.setText("Today: " + DataUtils.formatLength(logDistance, true));
        this.rightLabel.setText("Season: " + DataUtils.formatLength(m, true));
    }

    @Override
    public void unregister() {
        ResortApplication.eventBus.unregisterReceiver(this.receiver);
    }

    @Override
    public void update(Intent extras) {
        // Plain tiles ignore broadcasts; only event and tracking tiles refresh.
        if(this.textId == TEXTID_EVENTS) {
            this.setEventContent();
        }
        else if(this.textId == TEXTID_TRACKING) {
            this.setTrackContent();
        }
    }
}

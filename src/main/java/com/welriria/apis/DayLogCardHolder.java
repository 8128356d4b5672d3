/*
 * Shows a card of up to three daily or season tracking figures, plus a switch that starts and
 * stops location tracking. bind reads the section dictionary for its row and styles the header box
 * from it. It then fills each prompt/value pair from TrackLogManager's latest log or season stats,
 * chosen by the key's type. The switch and onCheckedChanged share LocationTracker's trackingMode:
 * updateSwitch always redraws the switch from that mode, and the updating flag stops those
 * programmatic changes from feeding back into onCheckedChanged.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.lifts.DataUtils;
import app.lifts.LocationTracker;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import model.Dictionary;
import model.JsonArray;

public final class DayLogCardHolder extends BaseCellHolder implements CompoundButton.OnCheckedChangeListener {

    /**
     * Parallel arrays indexed by key position: row i of the card uses promptViews[i] and
     * valueViews[i], so a section may define at most three keys.
     */
    public final TextView[] promptViews = new TextView[3];
    public final TextView[] valueViews = new TextView[3];
    public final TextView titleView;
    public final TextView toggleLabel;
    public final ImageView image;
    public final SwitchCompat trackSwitch;
    public final RelativeLayout secondRow;
    public final RelativeLayout thirdRow;
    public final LinearLayout valuesLayout;
    public final LinearLayout boxLayout;
    /**
     * Recomputed on every bind, from boxTintColor or the default text color; it colors the switch
     * label.
     */
    public int boxColor;
    public final TrackViewController controller8;
    /**
     * Keys of the last bound section; their count decides how many detail rows are visible.
     */
    public JsonArray keys;
    /**
     * True only while updateSwitch sets the switch itself, so onCheckedChanged ignores that
     * change.
     */
    public boolean updating;

    public DayLogCardHolder(TrackViewController controller) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        super(controller, controller.vInflater.inflate(R.layout.track_day_log_cell_layout, controller.recyclerView, false));
        controller8 = controller;

        View root = itemView;
        titleView = root.findViewById(R.id.table_header);
        ImageButton showTodayButton = root.findViewById(R.id.show_today);
        // The button carries the tag "today" and reports clicks to this holder, which passes
        // itself as the listener.
        showTodayButton.setTag("today");
        showTodayButton.setOnClickListener(this);

        toggleLabel = root.findViewById(R.id.tracking_label);
        trackSwitch = root.findViewById(R.id.log_switch);
        trackSwitch.setOnCheckedChangeListener(this);

        promptViews[0] = root.findViewById(R.id.prompt_0);
        promptViews[1] = root.findViewById(R.id.prompt_1);
        promptViews[2] = root.findViewById(R.id.prompt_2);

        valueViews[0] = root.findViewById(R.id.value_0);
        valueViews[1] = root.findViewById(R.id.value_1);
        valueViews[2] = root.findViewById(R.id.value_2);

        secondRow = root.findViewById(R.id.detail_second_row);
        thirdRow = root.findViewById(R.id.detail_third_row);
        valuesLayout = root.findViewById(R.id.daily_values);
        boxLayout = root.findViewById(R.id.table_label);
        image = root.findViewById(R.id.box_image);

        // Runs after all lookups and colors every text in the card; bind later overrides the
        // switch label with boxColor.
        BaseCellHolder.setTextColorRecursive(root, ResortApplication.instance.getColor(R.color.tertiaryDarkText));
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!updating) {
            // bit 4 of the tracking mode marks active tracking
            boolean currentlyTracking = (LocationTracker.getInstance().trackingMode & 4) != 0;
            // The requested state is on only when the user turned the switch on and
            // notificationsOKOnSwitchOf agrees; turning it off never consults that check.
            boolean newState = isChecked && TrackViewController.notificationsOKOnSwitchOf(controller8, trackSwitch);
            // updateTrackingMode is called only on a real change, so repeated events for the
            // current state leave the tracker alone.
            if (currentlyTracking != newState) {
                LocationTracker.getInstance().updateTrackingMode(newState ? 4 : 0x14);
            }
            // Redraws the switch from the tracker's actual mode; for example, if the notification
            // check refuses while tracking is off, the switch falls back to off.
            updateSwitch();
        }
    }

    @Override
    public void bind(IndexPath indexPath) {
        Dictionary section = TrackViewController.dictionaryForSectionRowOf(controller8, indexPath);
        keys = (JsonArray) section.getObject("keys");
        // Example: two keys hide the third row and show the second; one key hides both, leaving
        // only the first.
        thirdRow.setVisibility(keys.list.size() < 3 ? View.GONE : View.VISIBLE);
        secondRow.setVisibility(keys.list.size() < 2 ? View.GONE : View.VISIBLE);

        boolean hideValues = section.getBoolean("hideValues");
        valuesLayout.setVisibility(hideValues ? View.GONE : View.VISIBLE);
        setItemEnabled(false);

        Object tintColorValue = section.getObject("boxTintColor");
        if (tintColorValue != null) {
            boxColor = DataUtils.parseColor(section.getString("boxTintColor"));
        }
        else {
            boxColor = ResortApplication.instance.getColor(R.color.tertiaryDarkText);
        }

        String title = section.getString("title");
        titleView.setText(title);
        toggleLabel.setTextColor(boxColor);
        // boxRounded takes precedence over boxBackgroundColor; with neither set, the box takes the
        // default secondary text color.
        if (section.getBoolean("boxRounded")) {
            boxLayout.setBackgroundResource(R.drawable.fanned_shape);
        }
        else if (section.getObject("boxBackgroundColor") != null) {
            boxLayout.setBackgroundColor(DataUtils.parseColor(section.getString("boxBackgroundColor")));
        }
        else {
            boxLayout.setBackgroundColor(ResortApplication.instance.getColor(R.color.secondaryDarkText));
        }

        Drawable icon = ResortApplication.drawableByName(section.getString("image"));
        image.setImageDrawable(icon);

        // Each key fills one row; a key with an unknown type sets null text, so the reused view
        // shows nothing for it.
        for (int i = 0, iMax = keys.list.size(); i < iMax; i++) {
            Dictionary key = (Dictionary) keys.get(i);
            promptViews[i].setText(key.getString("prompt"));
            TextView valueView = valueViews[i];
            TrackLogManager logManager = TrackLogManager.INSTANCE;
            String cellType = key.getString("type");
            // The latest log may be null; the day figures then show zero, e.g. "0 tracks" for
            // dayRuns.
            Dictionary todayLog = logManager.getLatestLog();
            float amount = 0.0F;
            String value;
            if (cellType.equals("dayVertical")) {
                if (todayLog != null) {
                    amount = todayLog.getFloat("logDrop");
                }
                value = DataUtils.formatHeight(amount, true);
            }
            else if (cellType.equals("dayDistance")) {
                if (todayLog != null) {
                    // logDistance is divided by 1000 before formatDistance, as the season distance
                    // is.
                    amount = todayLog.getFloat("logDistance") / 1000.0F;
                }
                value = DataUtils.formatDistance(amount, true);
            }
            else if (cellType.equals("dayRuns")) {
                // hideSuffix drops the word, e.g. five runs show "5" instead of "5 tracks".
                String format = key.getBoolean("hideSuffix") ? "%d" : "%d tracks";
                value = String.format(format, todayLog != null ? ((JsonArray) todayLog.getObject("logRuns")).list.size() : 0);
            }
            else if (cellType.equals("dayLifts")) {
                String format = key.getBoolean("hideSuffix") ? "%d" : "%d lifts";
                // A ride is kept as the lift ("tracklift") of the run that followed it.
                int rides = 0;
                if (todayLog != null) {
                    // Example: four runs of which three carry a tracklift give rides = 3, shown as
                    // "3 lifts".
                    for (Object run : ((JsonArray) todayLog.getObject("logRuns")).list) {
                        if (((Dictionary) run).get("tracklift") != null) {
                            rides++;
                        }
                    }
                }
                value = String.format(format, rides);
            }
            else if (cellType.equals("seasonVertical")) {
                value = DataUtils.formatHeight(logManager.seasonLogStats.minAccuracy, true);
            }
            else if (cellType.equals("seasonDistance")) {
                value = DataUtils.formatDistance(logManager.seasonLogStats.minSpeed / 1000.0F, true);
            }
            else if (cellType.equals("seasonDays")) {
                String format = key.getBoolean("hideSuffix") ? "%d" : "%d days";
                value = String.format(format, logManager.seasonLogStats.pointCount);
            }
            else {
                value = null;
            }
            valueView.setText(value);
        }

        // Run last so the switch matches the tracker each time the card is rebound.
        updateSwitch();
    }

    public void updateSwitch() {
        // setChecked below fires onCheckedChanged synchronously; without this guard, redrawing the
        // switch would request a tracking change.
        updating = true;
        boolean isTracking = (LocationTracker.getInstance().trackingMode & 4) != 0;
        trackSwitch.setChecked(isTracking);
        String title = trackSwitch.isChecked() ? "Stop Tracking" : "Start Tracking";
        toggleLabel.setText(title);
        updating = false;
    }


}

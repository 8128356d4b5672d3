/*
 * Receives the hours and minutes picked for a refresh interval. It saves them in milliseconds
 * under the settings fragment's pendingKey and then refreshes that preference's summary.
 */
package com.welriria.apis;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.lifts.AppPrefs;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    public final SettingsFragment owner;

    public TimeSetListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTimeSet(TimePicker timePicker, int i, int i11) {
        // Round the minute to the nearest 5 and store the interval in milliseconds
        int minuteAdjusted = (((i11 + 2) / 5) * 5) + (i * 60);
        SettingsFragment settings =this.owner;
        // Example: 1 h 13 min gives (15/5)*5 = 15, plus 60 = 75 minutes, which is 4,500,000 ms.
        // The 1000L factor makes the result a long.
        long timeMs = minuteAdjusted * 60 * 1000L;
        AppPrefs.putRefreshInterval(timeMs, settings.pendingKey);
        owner.updateListSummary(owner.pendingKey);
    }
}

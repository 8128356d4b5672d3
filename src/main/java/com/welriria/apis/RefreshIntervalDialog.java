/*
 * Time picker dialog used to choose a refresh interval in hours and minutes, in 24-hour mode. It
 * forces the minute wheel onto multiples of 5 and never allows an interval of 0:00. The adjusting
 * flag keeps its own setMinute call from stepping the value a second time.
 */
package com.welriria.apis;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public final class RefreshIntervalDialog extends TimePickerDialog {
    /**
     * True only while this dialog moves the picker itself, so the onTimeChanged call that follows
     * is ignored.
     */
    public boolean adjusting = false;
    /**
     * Last snapped minute; the next wheel movement is compared against it to find the direction.
     */
    public int minute;
    public final String title;

    public RefreshIntervalDialog(Context activity, TimeSetListener listener, int hours, int minutes, CharSequence defaultMessage) {
        super(activity, listener, hours, minutes, true);
        this.minute = minutes;
        this.title = String.format("%s Refresh Interval", defaultMessage);
        setCanceledOnTouchOutside(true);
        setTitle(this.title);
    }

    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minuteOfHour) {
        super.onTimeChanged(timePicker, hourOfDay, minuteOfHour);
        // Reapplies the custom title after each change.
        setTitle(title);
        // Step the minute in 5-minute increments; a zero interval becomes 5 minutes
        if (!adjusting) {
            // Example: from 10, moving to 11 gives 15 and moving to 9 gives 5. Rolling down from 0
            // shows 59 and counts as a decrease: 0 - 5 = -5, plus 60 gives 55.
            if (minuteOfHour < this.minute || minuteOfHour == 59) {
                this.minute -= 5;
            } else if (minuteOfHour > this.minute) {
                this.minute += 5;
            }
            if (this.minute < 0) {
                this.minute += 60;
            }
            this.minute %= 60;
            // At 0 hours a minute of 0 becomes 5, so the smallest interval is 5 minutes.
            if (this.minute == 0 && hourOfDay == 0) {
                this.minute = 5;
            }
            this.adjusting = true;
            timePicker.setMinute(this.minute);
            this.adjusting = false;
        }
    }
}

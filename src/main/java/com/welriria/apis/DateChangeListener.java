/*
 * Keeps the custom range's end picker from going before its start: any date change sets the end
 * picker's minimum date to the start picker's current date.
 */
package com.welriria.apis;

import android.widget.DatePicker;

import app.lifts.DataUtils;

public final class DateChangeListener implements DatePicker.OnDateChangedListener
{
  public final LeaderboardFragment owner;

  public DateChangeListener(LeaderboardFragment owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
  {
    // The callback's own arguments are ignored and the start picker is read directly; its
    // zero-based month gets 1 added, so March (2) is passed as 3.
    owner.customEndPicker.setMinDate(DataUtils.calendarFor(owner.customStartPicker.getDayOfMonth(),
        owner.customStartPicker.getMonth()+1, owner.customStartPicker.getYear()).getTime());
  }
}

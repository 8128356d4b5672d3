/*
 * Dialog click handler that, whichever button was pressed, writes null for the
 * leaderChangeFlaggedDate preference and stores the captured index plus one under
 * leaderChangeFlaggedCount.
 */
package com.welriria.apis;

import android.content.DialogInterface;

import app.lifts.AppPrefs;

public final class LeaderFlagClickListener implements DialogInterface.OnClickListener {

    public final int index;

    public LeaderFlagClickListener(int index) {
        super();
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppPrefs.putString("leaderChangeFlaggedDate", null);
        AppPrefs.putInt(index + 1, "leaderChangeFlaggedCount");
    }
}

/*
 * Handles taps on the map option switches, with mode choosing which option a switch controls.
 * Modes 0, 1 and 2 set the groomed, closed and closed-lift flags on the controller, and any other
 * mode sets the track speed flag and redraws the day's track bitmap for the current map. Each case
 * saves the new value to preferences and then redraws the map view.
 */
package com.welriria.apis;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import app.lifts.AppPrefs;
import app.lifts.TrackLogManager;
import model.Dictionary;

public final class MapToggleListener implements View.OnClickListener {
	public final int mode;
	public final MapScrollViewController controller;

	public MapToggleListener(MapScrollViewController controller, int mode) {
		this.mode = mode;
		this.controller = controller;
	}

	@Override
	public final void onClick(View v) {
		// The clicked view must be a SwitchCompat, since every case casts it to read the checked
		// state.
		switch (mode) {
			case 0:
				boolean showGroomed = ((SwitchCompat) v).isChecked();
				MapScrollViewController.setShowGroomed(controller, showGroomed);
				// The stored value is read back from the controller after setting it, so the
				// preference matches what the controller kept.
				AppPrefs.putBool("showGroomed", MapScrollViewController.getShowGroomed(controller));
				controller.mapView.invalidate();
				break;
			case 1:
				boolean showClosed = ((SwitchCompat) v).isChecked();
				MapScrollViewController.setShowClosed(controller, showClosed);
				AppPrefs.putBool("showClosed", MapScrollViewController.getShowClosed(controller));
				controller.mapView.invalidate();
				break;
			case 2:
				boolean showClosedLifts = ((SwitchCompat) v).isChecked();
				MapScrollViewController.setShowLifts(controller, showClosedLifts);
				AppPrefs.putBool("showClosedLifts", MapScrollViewController.getShowLifts(controller));
				controller.mapView.invalidate();
				break;
			// The track speed flag is stored only in preferences, and the track is rendered again
			// from the day log and the current map's log path so the bitmap reflects the change.
			default:
				boolean showTrackSpeed = ((SwitchCompat) v).isChecked();
				AppPrefs.putBool("showTrackSpeed", showTrackSpeed);

				Dictionary dayLog = MapScrollViewController.getDayLog(controller);
				controller.trackBitmap = TrackLogManager.INSTANCE.renderTrack(dayLog, controller.mapIndex, controller.logPaths[controller.mapIndex]);
				controller.mapView.invalidate();
				break;
		}
	}
}

/*
 * Binds one of two row variants, fixed by which constructor built the holder. The
 * TrackViewController constructor inflates a track-list row and summarises one track log on each
 * bind. It shows the 3D button only when ResortApplication.arSupported and the 2D button only when
 * the controller has a 2D map, hiding the others, and makes this holder their click listener with
 * tags "3d" and "2d". The SectionedListAdapter constructor inflates a text-and-image cell, which
 * bind fills from the table's header text and image. Both variants leave the item disabled.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import model.CellSize;
import model.Dictionary;
import model.JsonArray;

/** A row whose content is laid out at bind time: a logged-track summary row (from {@link TrackLogManager}) or the table's
 *  leading header row (text and image from the {@link TableFragment}). */
public final class DynamicRowHolder extends BaseCellHolder {

	/**
	 * Variant 0 is the adapter's header row and 1 is the track row; bind switches on it.
	 */
	public final int variant;
	/**
	 * Holds either the controller or the adapter, and bind casts it according to variant.
	 */
	public final Object owner;
	public final TextView titleView;
	public final View detailView;

	public DynamicRowHolder(TrackViewController controller) {
		this(controller, controller.vInflater.inflate(R.layout.trackviewlistitemnormal, controller.recyclerView, false));
	}

	private DynamicRowHolder(TrackViewController controller, View v) {
		super(controller, v);
	    variant = 1;
	    owner = controller;
        TextView trackTitle = v.findViewById(R.id.trackListTitleText);
        titleView = trackTitle;
        TextView trackSubtitle= v.findViewById(R.id.trackListDetailText);
        detailView = trackSubtitle;
        Button trackListMap = v.findViewById(R.id.trackListMapButton);
        Button trackListMap2 = v.findViewById(R.id.trackListMapButton2);
        if(ResortApplication.arSupported) {
            trackListMap2.setTag("3d");
            trackListMap2.setOnClickListener(this);
        } else {
            trackListMap2.setVisibility(View.GONE);
        }
        if(TrackViewController.getHas2Dmap(controller)) {
            trackListMap.setTag("2d");
            trackListMap.setOnClickListener(this);
        } else {
            trackListMap.setVisibility(View.GONE);
        }
        ImageView trackListMoreImage = v.findViewById(R.id.rightImageView);
        // The more image shares this listener but gets no tag here.
        trackListMoreImage.setOnClickListener(this);
        trackListMoreImage.setImageDrawable(controller.moreImage);
        setItemEnabled(false);
	}

	public DynamicRowHolder(SectionedListAdapter adapter) {
		this(adapter, adapter.dataSource.vInflater.inflate(R.layout.textonlycell, adapter.dataSource.recyclerView, false));
	}

	private DynamicRowHolder(SectionedListAdapter adapter, View v) {
		super(adapter.dataSource, v);
	    variant = 0;
	    owner = adapter;
		titleView = (TextView) v.findViewById(R.id.label);
	    detailView = (ImageView) v.findViewById(R.id.imageView);
	    setItemEnabled(false);
	}

	@Override
	public void bind(IndexPath pos) {
		switch (variant) {

		case 0: {
			TableFragment table = ((SectionedListAdapter) owner).dataSource;
			String label = TableFragment.getHeaderText(table);
			titleView.setText(label);
			((ImageView) detailView).setImageDrawable(ResortApplication.drawableByName(TableFragment.getHeaderImage(table)));
			break;
		}

		case 1: {
			TextView detail = (TextView) detailView;
			JsonArray logs = TrackLogManager.INSTANCE.getLogs();
			TrackViewController controller = (TrackViewController) owner;
			boolean getModernMode = TrackViewController.getModernMode(controller);
			// In modern mode rows map straight to logs; otherwise row 0 is taken by something
			// else, so row 3 reads log 2.
			Dictionary logEntry = (Dictionary) logs.get((getModernMode ? pos.row : pos.row - 1));
			String logDate = TrackLogManager.logDateLabel(logEntry);
			// runCount counts every run in the log, while logCount below counts only runs with
			// trackEnabled.
			int runCount = ((JsonArray)logEntry.get("logRuns")).list.size();
			int logCount = 0;
			float totalDist = 0;
			float totalDrop = 0;
			double totalDuration = 0;

			// Drop, distance and duration are summed over enabled runs only.
			for (Object runObj : ((JsonArray)logEntry.get("logRuns")).list) {
				Dictionary run = (Dictionary) runObj;
				if (run.getBoolean("trackEnabled")) {
					logCount++;
					CellSize runDrop = (CellSize) run.get("trackDrop");
					totalDrop += (float) runDrop.value;
					CellSize runDist = (CellSize) run.get("trackDistance");
					totalDist += (float) runDist.value;
					CellSize runDuration = (CellSize) run.get("trackDuration");
					totalDuration += runDuration.value;
				}
			}

			String runName;
			String label;
			String detailString;

			if (ResortApplication.dataStore.summerSeason) {
				// The plural is chosen only when there is more than one run, so zero runs reads
				// "track".
				runName = runCount > 1 ? "tracks" : "track";
				// Duration is split as seconds after truncating to a long: 5430 becomes 90 whole
				// minutes, giving "1 hr 30 min".
				detailString = "Distance: " + DataUtils.formatDistance(totalDist / 1000, true) +
						"\nTime: " + String.format("%d hr %d min", (long)totalDuration / 60 / 60, (long)totalDuration / 60 % 60);
			} else {
				runName = runCount > 1 ? "runs" : "run";
				detailString = "Vertical: " + DataUtils.formatVertical(totalDrop, true) +
						"\nDistance: " + DataUtils.formatDistance(totalDist / 1000, true);
			}

			detail.setText(detailString);
			TextView cellLabel = titleView;
			cellLabel.setTextColor(Color.BLACK);
			// With every run enabled the label reads "date:  5 runs"; with 3 of 5 enabled it reads
			// "date:  3 of 5 runs".
			if (logCount == runCount) {
				label = String.format("%s:  %d %s", logDate, runCount, runName);
			} else {
				label = String.format("%s:  %d of %d %s", logDate, logCount, runCount, runName);
			}
			cellLabel.setText(label);
			break;
		}

		}
	}
}

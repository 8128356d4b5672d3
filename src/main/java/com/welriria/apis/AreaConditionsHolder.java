/*
 * Binds one row of the conditions table from the shared ConditionsData "areas" array, in one of
 * two layouts picked by kind when the holder is built. The constructor inflates a two-column row
 * and keeps its header, label and value views. It also records the header's and first label's text
 * sizes and the second value's gravity, so that each bind can switch between sizes and restore the
 * gravity. Kind 0 shows the temperature and wind of the area at the row index. Any other kind
 * shows the snow entry at the row index for the first one or two areas that report snow.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lifts.ConditionsData;
import model.Dictionary;
import model.JsonArray;

import java.util.ArrayList;

/** A row of the conditions table -- a two-column temperature/wind row or a two-area snow row, chosen by {@link #kind}. */
public final class AreaConditionsHolder extends BaseCellHolder {

	/**
	 * Zero selects the temperature/wind layout; every other value selects the snow layout.
	 */
	public final int kind;
	public final float regularTextSize;
	public final float compactTextSize;
	public final TextView headerView;
	public final TextView[] labelViews;
	public final TextView[] valueViews;
	/**
	 * Read from the inflated layout because the single-value cases overwrite it with
	 * Gravity.RIGHT, and a reused holder must get the layout's value back.
	 */
	private final int valueGravity;

	public AreaConditionsHolder(ConditionsViewController controller, int kind) {
		this(controller, kind, controller.vInflater.inflate(R.layout.conditiontableitemnormal, controller.recyclerView, false));
	}

	private AreaConditionsHolder(ConditionsViewController controller, int kind, View v) {
		super(controller, v);
		this.labelViews = new TextView[2];
		this.valueViews = new TextView[2];
	    this.kind = kind;
	    headerView = (TextView) v.findViewById(R.id.areaTitle);
	    RelativeLayout group = v.findViewById(R.id.column1);
	    TextView label = v.findViewById(R.id.label1);
	    labelViews[0] = label;
	    TextView value = v.findViewById(R.id.value1);
	    valueViews[0] = value;
	    group = v.findViewById(R.id.column2);
	    label = v.findViewById(R.id.label2);
	    labelViews[1] = label;
	    value = v.findViewById(R.id.value2);
	    valueViews[1] = value;
	    // Read before any bind changes them, so later binds can set either size again in pixels.
	    compactTextSize = headerView.getTextSize();
	    regularTextSize = labelViews[0].getTextSize();
	    valueGravity = valueViews[1].getGravity();
	    v.setEnabled(false);
	}

    @Override
	public void bind(IndexPath pos) {
		switch (kind) {

		// Temperature, plus wind.
		case 0: {
			JsonArray areas = ConditionsData.getInstance().data.getArray("areas");
		    int item = pos.row;
		    Dictionary area = areas.getDictionary(item);
		    Dictionary temp = area.getDictionary("temperature");
		    Dictionary wind = area.getDictionary("wind");
		    // Decides whether area names are needed: with two areas reporting temperature, each
		    // row is titled with its area name at the regular size, while with one the header is
		    // hidden and the compact size is used.
		    int areasCount = 0;  // the number of areas having temperature
		    for (Object check : areas.list) {
			    Dictionary check1 = (Dictionary) check;
			    if (check1.map.containsKey("temperature"))
			    	areasCount++;
		    }
		    TextView[] responses = labelViews;
		    TextView[] values = valueViews;
		    if (areasCount > 1) {
			    headerView.setVisibility(View.VISIBLE);
			    headerView.setText(area.getDictionary("areaName").getString("value"));
			    responses[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    values[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    responses[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    values[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
		    } else {
			    headerView.setVisibility(View.GONE);
			    responses[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, compactTextSize);
			    values[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, compactTextSize);
			    responses[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, compactTextSize);
			    values[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, compactTextSize);
		    }
		    // Without wind, the temperature moves into the right-hand value, right-aligned, and
		    // the first value and second label are cleared.
		    if(wind != null) {
			    responses[0].setText(temp.getString("displayName"));
			    responses[1].setText(wind.getString("displayName"));
			    values[0].setText(ConditionsData.getInstance().formatValue(temp));
			    // Restores the layout's gravity, since an earlier bind of this reused view may
			    // have set it to RIGHT.
			    values[1].setGravity(valueGravity);
			    values[1].setText(ConditionsData.getInstance().formatValue(wind));
		    } else {
			    responses[0].setText(temp.getString("displayName"));
			    responses[1].setText(null);
			    values[0].setText(null);
			    values[1].setGravity(Gravity.RIGHT);
			    values[1].setText(ConditionsData.getInstance().formatValue(temp));
		    }
			break;
		}

		// Snow, for the first one or two areas that report it.
		default: {
			ArrayList areas = ConditionsData.getInstance().data.getArray("areas").list;

			Dictionary snowNow1 = null;
			Dictionary snowNow2 = null;
			String area1 = null;
			String area2 = null;

			// The first area with a non-empty snow array becomes area1 and the second becomes
			// area2, and the loop then stops. For areas A (no snow), B, C and D (all with snow),
			// this gives B and C, and D is never read; both take their snow entry at the same
			// pos.row.
			for (Object entry : areas) {
				Dictionary area = (Dictionary) entry;
			    JsonArray snow = area.getArray("snow");
			    if (snow.list.size() > 0) {
				    if (snowNow1 != null) {
					    area2 = area.getDictionary("areaName").getString("value");
					    snowNow2 = snow.getDictionary(pos.row);
					    break;
				    }
				    area1 = area.getDictionary("areaName").getString("value");
				    snowNow1 = snow.getDictionary(pos.row);
			    }
			}

			String areaNote = null;
		    if (snowNow2 != null) {
			    String value = snowNow2.getString("value");
		        areaNote = ConditionsData.getInstance().formatSnowRange(value);
		    }
		    TextView[] responses = labelViews;
		    TextView[] values = valueViews;
			// The two-area layout is used only when the second area's formatted range is
			// non-empty; the header then shows the first entry's display name.
			if (areaNote != null && !areaNote.isEmpty()) {
			    headerView.setVisibility(View.VISIBLE);
			    headerView.setText(snowNow1.getString("displayName"));
			    responses[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    values[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    responses[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    values[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, regularTextSize);
			    responses[0].setText(area1);
			    responses[1].setText(area2);
			    values[0].setText(ConditionsData.getInstance().formatSnowRange(snowNow1.getString("value")));
			    values[1].setGravity(valueGravity);
			    values[1].setText(areaNote);
			} else {
			    headerView.setVisibility(View.GONE);
			    responses[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, compactTextSize);
			    // Only the first label and second value get the compact size here; the other two
			    // views are emptied just below.
			    values[1].setTextSize(TypedValue.COMPLEX_UNIT_PX, compactTextSize);
			    responses[0].setText(snowNow1.getString("displayName"));
			    responses[1].setText(null);
			    values[0].setText(null);
			    values[1].setGravity(Gravity.RIGHT);
			    values[1].setText(ConditionsData.getInstance().formatSnowRange(snowNow1.getString("value")));

			}
			break;
		}

		}
	}
}

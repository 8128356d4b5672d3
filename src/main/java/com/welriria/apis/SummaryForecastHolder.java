/*
 * Fills a recycler row in one of two layouts chosen by the constructor. Mode 0 is a season summary
 * card of up to four boxes: its figures come from TrackLogManager's logStats, and its labels and
 * images from the row's section dictionary. Mode 1 is one forecast day, taken from ConditionsData
 * by row index. The untyped fields hold view arrays in mode 0 and single views in mode 1, and bind
 * casts them to match. Each field must therefore hold the type its mode expects before bind runs.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.lifts.ConditionsData;
import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.lifts.TrackLogManager;
import app.lifts.TrackSummary;
import model.Dictionary;
import model.JsonArray;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public final class SummaryForecastHolder extends BaseCellHolder {

    // 0: season summary card, 1: forecast day row; the untyped fields hold the views of either layout
    public final int mode;
    /**
     * In mode 0 this is the TrackViewController; mode 1 casts it to a TextView for the maximum
     * temperature.
     */
    public Object controller6;
    public Object labels;
    public Object values;
    public Object summaryDetails;
    public Object summaryValues;
    public Object images;
    public TextView title;

    public SummaryForecastHolder(TableFragment controller, View viewRow) {
        super(controller, viewRow);
        // This constructor assigns no views; title and the untyped fields must be set to single
        // views before bind is called.
        mode = 1;
    }

    @Override
    public final void bind(final IndexPath indexPath) {
        switch (mode) {
            case 0: {
                final TextView[] labels = (TextView[]) this.labels;
                final TextView[] summaryDetails = (TextView[]) this.summaryDetails;
                final TextView[] summaryValues = (TextView[]) this.summaryValues;
                // The section dictionary for this row supplies the keys, accentColor, and each
                // key's image, type and hideBest.
                final Dictionary section = TrackViewController.dictionaryForSectionRowOf((TrackViewController) controller6, indexPath);
                final TrackLogManager logManager = TrackLogManager.INSTANCE;
                // The season name sets both the header text and the date pattern below.
                final String season = TrackLogManager.currentSeasonName();

                // Names starting with "All" add the year to the pattern; other seasons print month
                // and day only.
                DateFormat dateFormat = new SimpleDateFormat(season.startsWith("All") ? "MMM d y" : "MMM d");
                TrackSummary summary = logManager.logStats;
                JsonArray keys = section.getArray("keys");
                int accentColor;
                // A section without accentColor uses the default secondary text color for the
                // values and details.
                if (section.map.containsKey("accentColor")) {
                    accentColor = DataUtils.parseColor(section.getString("accentColor"));
                }
                else {
                    accentColor = ResortApplication.instance.getColor(R.color.secondaryDarkText);
                }

                title.setText(season.concat(" Summary"));

                // At most four keys fit, one per box; index i drives the image, label, value and
                // detail views of box i.
                for (int i = 0, iMax = keys.list.size(); i < iMax; i++) {
                    Dictionary key = ((Dictionary) keys.get(i));

                    ((ImageView[]) images)[i].setImageDrawable(ResortApplication.drawableByName(key.getString("image")));
                    if (key.getBoolean("hideBest")) {
                        ((TextView[]) values)[i].setVisibility(View.GONE);
                        summaryDetails[i].setVisibility(View.GONE);
                    }

                    // Colors are applied on every bind for each key, so a changed accent reaches
                    // reused views.
                    summaryValues[i].setTextColor(accentColor);
                    summaryDetails[i].setTextColor(accentColor);

                    String cellType = key.getString("type");
                    String detailValue;
                    String detail;
                    // Days has only a total; its detail line is cleared below.
                    if (cellType.equals("days")) {
                        labels[i].setText("Days");
                        summaryValues[i].setText(String.format("%d", summary.pointCount));
                        detailValue = null;
                        detail = null;
                    }
                    else if (cellType.equals("vertical")) {
                        labels[i].setText("Vertical");
                        summaryValues[i].setText(DataUtils.formatHeight(summary.minAccuracy, true));

                        // Each detail appears only when its time is known: vertical pairs
                        // maxAccuracy with firstTime, runs pair flagsB with endTime, and distance
                        // pairs maxSpeed with lastTime.
                        if (summary.firstTime != null) {
                            detailValue = DataUtils.formatHeight(summary.maxAccuracy, true);
                            detail = dateFormat.format(summary.firstTime);
                        }
                        else {
                            detailValue = null;
                            detail = null;
                        }
                    }
                    else if (cellType.equals("runs")) {
                        labels[i].setText("Lifts/Runs");
                        summaryValues[i].setText(String.format("%d", summary.flagsA));

                        if (summary.endTime != null) {
                            detailValue = "" + summary.flagsB;
                            detail = dateFormat.format(summary.endTime);
                        }
                        else {
                            detailValue = null;
                            detail = null;
                        }
                    }
                    else if (cellType.equals("distance")) {
                        labels[i].setText("Distance");
                        // Distances are divided by 1000 before formatDistance, both for the total
                        // and for the detail.
                        summaryValues[i].setText(DataUtils.formatDistance(summary.minSpeed / 1000.0F, true));

                        if (summary.lastTime != null) {
                            detailValue = DataUtils.formatDistance(summary.maxSpeed / 1000.0F, true);
                            detail = dateFormat.format(summary.lastTime);
                        }
                        else {
                            detailValue = null;
                            detail = null;
                        }
                    }
                    else {
                        detailValue = null;
                        detail = null;
                    }
                    // Example: a flagsB of 12 gives "12 on " followed by endTime in the chosen
                    // pattern; without a detail value the text is cleared, so no earlier text
                    // stays.
                    if (detailValue != null) {
                        summaryDetails[i].setText(detailValue + " on " + detail);
                    }
                    else {
                        summaryDetails[i].setText(null);
                    }
                }
                break;
            }

            default: {
                ConditionsData conditions = ConditionsData.getInstance();
                // Rows beyond the forecast list leave every view as it was.
                if (conditions.forecasts.list.size() > indexPath.row) {
                    Dictionary forecast = conditions.forecasts.getDictionary(indexPath.row);
                    // dayIcons is indexed by the same row; a null array or a null entry keeps the
                    // current image.
                    if (conditions.dayIcons != null) {
                        Drawable icon = conditions.dayIcons[indexPath.row];
                        if (icon != null) {
                            ((ImageView) images).setImageDrawable(icon);
                        }
                    }
                    ((TextView) values).setText("Min:");
                    ((TextView) summaryDetails).setText("Max:");

                    // Only the title, summary and temperatures depend on the forecast; the Min:
                    // and Max: captions are set even when the entry is null.
                    if (forecast != null) {
                        title.setText(forecast.getString("dayName"));
                        ((TextView) labels).setText(forecast.getString("summary"));

                        // hideForecastDecimal is inverted into the flag formatTemp receives, so
                        // decimals show unless that condition is true.
                        boolean showDecimal = !conditions.conditions.getBoolean("hideForecastDecimal");
                        ((TextView) summaryValues).setText(conditions.formatTemp(forecast.getString("min"), showDecimal));
                        ((TextView) controller6).setText(conditions.formatTemp(forecast.getString("max"), showDecimal));
                    }
                }
            }
        }
    }

    public SummaryForecastHolder(final TrackViewController controller) {
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        super(controller, controller.vInflater.inflate(R.layout.track_summary_forecast_layout, controller.recyclerView, false));
        mode = 0;

        controller6 = controller;
        // Four-slot arrays, one per box, matching the four keys the bind loop can fill.
        images = new ImageView[4];
        labels = new TextView[4];
        values = new TextView[4];
        summaryValues = new TextView[4];
        summaryDetails = new TextView[4];

        final View root = itemView;
        title = root.findViewById(R.id.table_header);

        RelativeLayout box01 = root.findViewById(R.id.box_01);
        RelativeLayout box02 = root.findViewById(R.id.box_02);
        RelativeLayout box03 = root.findViewById(R.id.box_03);
        RelativeLayout box04 = root.findViewById(R.id.box_04);

        RelativeLayout box11 = root.findViewById(R.id.box_11);
        RelativeLayout box12 = root.findViewById(R.id.box_12);
        RelativeLayout box13 = root.findViewById(R.id.box_13);
        RelativeLayout box14 = root.findViewById(R.id.box_14);

        ((ImageView[]) images)[0] = root.findViewById(R.id.icon_01);
        ((ImageView[]) images)[1] = root.findViewById(R.id.icon_02);
        ((ImageView[]) images)[2] = root.findViewById(R.id.icon_03);
        ((ImageView[]) images)[3] = root.findViewById(R.id.icon_04);

        ((TextView[]) labels)[0] = root.findViewById(R.id.row_label_01);
        ((TextView[]) labels)[1] = root.findViewById(R.id.row_label_02);
        ((TextView[]) labels)[2] = root.findViewById(R.id.row_label_03);
        ((TextView[]) labels)[3] = root.findViewById(R.id.row_label_04);

        ((TextView[]) values)[0] = root.findViewById(R.id.row_value_01);
        ((TextView[]) values)[1] = root.findViewById(R.id.row_value_02);
        ((TextView[]) values)[2] = root.findViewById(R.id.row_value_03);
        ((TextView[]) values)[3] = root.findViewById(R.id.row_value_04);

        ((TextView[]) summaryValues)[0] = root.findViewById(R.id.summary_value_01);
        ((TextView[]) summaryValues)[1] = root.findViewById(R.id.summary_value_02);
        ((TextView[]) summaryValues)[2] = root.findViewById(R.id.summary_value_03);
        ((TextView[]) summaryValues)[3] = root.findViewById(R.id.summary_value_04);

        ((TextView[]) summaryDetails)[0] = root.findViewById(R.id.summary_detail_01);
        ((TextView[]) summaryDetails)[1] = root.findViewById(R.id.summary_detail_02);
        ((TextView[]) summaryDetails)[2] = root.findViewById(R.id.summary_detail_03);
        ((TextView[]) summaryDetails)[3] = root.findViewById(R.id.summary_detail_04);

        // The root is disabled once here; bind never re-enables it.
        root.setEnabled(false);
    }

}

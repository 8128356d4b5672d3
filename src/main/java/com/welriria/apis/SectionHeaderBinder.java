/*
 * Binds text into header and footer cells, with kind choosing the source. Kinds 0 and 1 put the
 * adapter data source's footer or header title for the cell's section into label. Kind 2 fills a
 * lifts-and-trails summary from ConditionsData. The adapter constructor sets holder, label and
 * kind together, while the TableFragment constructor sets only kind 2.
 */
package com.welriria.apis;

import android.view.View;
import android.widget.TextView;

import app.lifts.ConditionsData;
import app.lifts.ResortApplication;

public final class SectionHeaderBinder extends BaseCellHolder {
    public Object holder;
    public TextView label;
    public final int kind;

    /**
     * holder and label are not set here, so they must be assigned before bind runs for this kind 2
     * binder.
     */
    public SectionHeaderBinder(TableFragment controller, View view) {
        super(controller, view);
        this.kind = 2;
    }

    /**
     * The text view is shown disabled, since these cells are titles and not choices.
     */
    public SectionHeaderBinder(SectionedListAdapter adapter, TextView textView, int kind) {
        super(adapter.dataSource, textView);
        this.kind = kind;
        this.holder = adapter;
        this.label = textView;
        textView.setEnabled(false);
    }

    @Override
    public final void bind(IndexPath indexPath) {
        switch (this.kind) {
            case 0: {
                this.label.setText(((SectionedListAdapter)this.holder).dataSource.titleForFooterInSection(indexPath.section));
                return;
            }
            case 1: {
                this.label.setText(((SectionedListAdapter)this.holder).dataSource.titleForHeaderInSection(indexPath.section));
                return;
            }
            default:
        }
        // For kind 2, holder must be a second TextView for the trails line, while label shows the
        // count of open lifts.
        TextView textView = (TextView)this.holder;
        this.label.setText(ConditionsData.getInstance().formatLiftsOpen(" open"));
        ConditionsData conditionsData = ConditionsData.getInstance();
        String formatTrails = conditionsData.formatTrails(conditionsData.liftsAndTrails.getDictionary("trailsOpen").getString("value"), " open");
        String groomedTrails;
        // Groomed trails are only reported outside the summer season
        if (ResortApplication.dataStore.summerSeason) {
            groomedTrails = null;
        } else {
            ConditionsData groomedData = ConditionsData.getInstance();
            groomedTrails = groomedData.formatTrails(groomedData.liftsAndTrails.getDictionary("trailsGroomed").getString("value"), " groomed");
        }
        // Trails text is joined with ", ": if the open and groomed texts are A and B, the line
        // reads "A, B". With only one of them, that one is shown. With neither, holder keeps its
        // previous text.
        if (formatTrails != null) {
            if (groomedTrails != null) {
                textView.setText(formatTrails + ", " + groomedTrails);
                return;
            }
            textView.setText(formatTrails);
            return;
        }
        if (groomedTrails != null) {
            textView.setText(groomedTrails);
            return;
        }
    }
}

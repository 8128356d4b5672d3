/*
 * Feeds the list in a TrackChoiceDialog from one options dictionary. Its "values" entry maps "0",
 * "1", ... to row labels, and its "state" entry holds the selected index. Each row shows its label
 * and a checkbox that is ticked only for the selected index. A tap on the checkbox goes to
 * ChoiceItemClickListener, which rewrites "state" and closes the dialog.
 */
package com.welriria.apis;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import model.Dictionary;

public final class ChoiceListAdapter extends BaseAdapter {
    public final TrackChoiceDialog fragment;
    public final Dictionary options;
    public final LayoutInflater inflater;

    public ChoiceListAdapter(TrackChoiceDialog trackChoiceDialog, Dictionary dictionary) {
        super();
        this.fragment = trackChoiceDialog;
        this.options = dictionary;
        // The dialog sets host in its onCreate, so the adapter must be built after that, as the
        // dialog's onCreateView does.
        this.inflater = LayoutInflater.from(trackChoiceDialog.host);
    }

    @Override
    public final int getCount() {
        // One row per entry in the "values" dictionary.
        return ((Dictionary)this.options.get("values")).entries.size();
    }

    @Override
    public final Object getItem(int position) {
        // Item and id are the position itself, because rows are looked up by index rather than by
        // object.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        ChoiceViewHolder holder;
        // Labels are found by the row index written as a string, so row 2 shows the entry under
        // "2".
        String key = Integer.toString(position);
        // A recycled row reuses the holder kept in its tag instead of finding its child views
        // again.
        if (view == null) {
            view = this.inflater.inflate(2131558595, viewGroup, false);
            holder = new ChoiceViewHolder();
            holder.label = (TextView)view.findViewById(2131362622);
            holder.checkBox = (CheckBox)view.findViewById(2131362010);
            view.setTag(holder);
        } else {
            holder = (ChoiceViewHolder)view.getTag();
        }
        // A new listener is set on every bind because a recycled row may now stand at a different
        // position.
        holder.checkBox.setOnClickListener(new ChoiceItemClickListener(this, position, 0));
        holder.label.setText(((Dictionary)this.options.get("values")).getString(key));
        holder.checkBox.setChecked(this.options.getInt("state") == position);
        return view;
    }

}

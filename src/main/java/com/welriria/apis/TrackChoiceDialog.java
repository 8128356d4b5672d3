/*
 * A dialog that lets the user pick one entry from a dictionary of choices. ChoiceListAdapter draws
 * the list, and taps go through ChoiceItemClickListener, which fills bundle and returns it as a
 * fragment result. The dictionary must hold "values" and a CellSize "state". selectedIndex keeps
 * the state read when the view was made, so a tap on that same row sends nothing.
 */
package com.welriria.apis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import app.home.MainActivity;
import app.lifts.ResortApplication;
import model.CellSize;
import model.Dictionary;

public final class TrackChoiceDialog
extends DialogFragment {
    public final Dictionary values;
    public final Bundle bundle;
    public int selectedIndex;
    public MainActivity host;
    public final String title;

    public TrackChoiceDialog(Dictionary dictionary, String title) {
        this.bundle = new Bundle();
        this.values = dictionary;
        // A null title falls back to the dictionary's "name" entry.
        String resolvedTitle = title != null ? title : dictionary.getString("name");
        this.title = resolvedTitle;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setStyle(0, 2132017467);
        // host must be set here, before onCreateView builds the adapter that takes its inflater
        // from it.
        this.host = (MainActivity)this.getActivity();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, final Bundle savedInstanceState) {
        View view = inflater.inflate(2131558506, viewGroup, false);
        ((ListView)view.findViewById(2131362358)).setAdapter(new ChoiceListAdapter(this, this.values));
        // Read once, when the view is made; the click listener compares the tapped row against
        // this value to decide whether anything changed.
        this.selectedIndex = (int)((CellSize)this.values.get("state")).value;
        this.getDialog().setTitle(this.title);
        this.getDialog().getWindow().setBackgroundDrawable(ResortApplication.transparentColor);
        return view;
    }
}

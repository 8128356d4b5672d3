/*
 * One click listener serves two targets chosen by kind: kind 0 handles a tap on a row's checkbox
 * in a ChoiceListAdapter, and any other kind tells a MapFragment2 to switch to the map at the
 * stored position. For kind 0 it records the choice in the adapter's options. It reports and saves
 * the choice only when it differs from the dialog's starting selection, and it always closes the
 * dialog.
 */
package com.welriria.apis;

import android.view.View;

import app.lifts.AppPrefs;
import model.CellSize;

public final class ChoiceItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final int position;

    public ChoiceItemClickListener(Object target, int position, int kind) {
        this.kind = kind;
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ChoiceListAdapter adapter = (ChoiceListAdapter)this.target;
                int clickedPos = this.position;
                // Storing the position as the new state means this row is the one ticked if the
                // list redraws.
                adapter.options.put("state", new CellSize(clickedPos));
                // Tapping the row that was already selected skips the result and the saving, so
                // the caller hears only of real changes. For example, with selectedIndex 2, a tap
                // on row 2 just closes the dialog.
                if (clickedPos != adapter.fragment.selectedIndex) {
                    String key = adapter.options.getString("defaultKey");
                    adapter.fragment.bundle.putInt("index", clickedPos);
                    adapter.fragment.bundle.putString("defaultKey", key);
                    // Without a defaultKey nothing is persisted, but the fragment result below is
                    // still sent.
                    if (key != null) {
                        // With saveAsDictionary the whole options dictionary, including its new
                        // state, is stored as JSON; otherwise only the index is stored under the
                        // key.
                        if (adapter.options.getBoolean("saveAsDictionary")) {
                            AppPrefs.putJson(key, adapter.options);
                        } else {
                            AppPrefs.putInt(clickedPos, key);
                        }
                    }
                    // The index and defaultKey reach whoever listens for the
                    // "ChoiceListController" result key.
                    adapter.fragment.getParentFragmentManager().setFragmentResult("ChoiceListController", adapter.fragment.bundle);
                }
                adapter.fragment.dismiss();
                return;
            default:
                MapFragment2 mapFragment2 = (MapFragment2)this.target;
                mapFragment2.setMap(this.position);
                return;
        }
    }
}

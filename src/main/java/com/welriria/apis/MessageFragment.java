/*
 * Shows an optional message in a simple layout and hides the text view entirely when there is
 * nothing to show.
 */
package com.welriria.apis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class MessageFragment extends Fragment {
    public String message;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558537, container, false);
        TextView tv = (TextView) view.findViewById(2131362681);
        // message must be set before the view is created, because later assignments are not
        // reflected; a null or empty value removes the view with GONE so it takes no space.
        if (this.message == null || this.message.isEmpty()) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(this.message);
        }
        setHasOptionsMenu(false);
        return view;
    }
}

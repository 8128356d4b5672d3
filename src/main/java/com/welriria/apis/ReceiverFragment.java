/*
 * Presents a dialog screen for linking a Strava account, starting authorization when no access
 * token is stored yet. It listens on the app's event bus for the uploader's error and authorized
 * broadcasts. The filter is built in onCreateView, which runs before onStart, so it exists when
 * the receiver is registered, and registration lasts only from onStart to onStop.
 */
package com.welriria.apis;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.lifts.ResortApplication;
import app.lifts.StravaUploader;
import app.home.MainActivity;

public class ReceiverFragment extends DialogFragment {
    public IntentFilter filter;
    public final TrackLogReceiver receiver = new TrackLogReceiver(1);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        // Not yet connected: Strava's authorization opens; its token reply broadcasts AUTHORIZED.
        if (StravaUploader.getInstance().stravaData.getString("access_token") == null)
            StravaUploader.getInstance().authorize();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(2131558709, parent, false);
        ImageButton backButton = (ImageButton) rootView.findViewById(2131362038);
        ((TextView) rootView.findViewById(2131362423)).setText(2131952032);
        backButton.setOnClickListener(new ButtonClickListener(1));
        // A new filter is made every time the view is created, so a recreated view does not add
        // the two actions twice to the same filter.
        this.filter = new IntentFilter();
        this.filter.addAction(StravaUploader.ERROR_ACTION);
        this.filter.addAction(StravaUploader.AUTHORIZED_ACTION);
        return rootView;
    }

    @Override
    public final void onStart() {
        super.onStart();
        ResortApplication.eventBus.registerReceiver(this.receiver, this.filter);
    }

    @Override
    public final void onStop() {
        // Unregistering here pairs with the registration in onStart, so broadcasts stop reaching
        // the receiver once the fragment is stopped.
        ResortApplication.eventBus.unregisterReceiver(this.receiver);
        super.onStop();
    }
}

/*
 * Full-screen fragment showing a single image that can be pinched and zoomed, with a title and a
 * home button. The constructor creates its argument bundle and marks it rotatable. onCreateView
 * fills the title from the "pageTitle" argument and caps zoom at the screen density. It also
 * attaches ZoomOnLayoutListener, which reads fitToScreen and initialZoomApplied to set the
 * starting zoom.
 */
package com.welriria.apis;

import com.welriria.app.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.lifts.ResortApplication;
import app.ui.BarController;
import app.home.MainActivity;
import com.welriria.core.TouchImageView;

public class ZoomImageFragment extends Fragment implements BarController {
    public final Bundle argBundle;
    public MainActivity host;
    public boolean fitToScreen;
    public boolean initialZoomApplied;
    public TextView titleView;
    public TouchImageView zoomView;
    public ImageButton closeButton;

    public ZoomImageFragment() {
        setArguments(new Bundle());
        // argBundle is the fragment's own argument bundle, so values put into it, such as
        // pageTitle, are what onCreateView reads.
        argBundle = getArguments();
        argBundle.putBoolean("rotatable",true);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity must be a MainActivity, or this cast fails.
        this.host = (MainActivity) getActivity();
    }
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.zoomimagelayout, viewGroup, false);
        this.zoomView = (TouchImageView) inflate.findViewById(R.id.zoomimage);
        this.titleView = (TextView) inflate.findViewById(R.id.title);
        this.titleView.setText(getArguments().getString("pageTitle"));
        ((ImageButton) inflate.findViewById(R.id.homeBtn)).setOnClickListener(new DispatchClickListener(this,4));

        closeButton = inflate.findViewById(R.id.closeButton);
        // Mode 0 recomputes the minimum zoom on each layout and sets the starting zoom on the
        // first layout that has a measurable image.
        this.zoomView.addOnLayoutChangeListener(new ZoomOnLayoutListener(this, 0));
        this.zoomView.setMaxZoom(ResortApplication.density);
        return inflate;
    }
    @Override
    public final void showBars(boolean z) {
        // The argument is ignored; fullscreen is always turned off.
        this.host.setFullscreen(false);
    }
}

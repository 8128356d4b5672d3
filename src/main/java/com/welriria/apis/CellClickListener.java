package com.welriria.apis;

import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * kind decides how owner and payload are cast, so both must match the kind the listener was built
 * with.
 */
public final class CellClickListener implements View.OnClickListener{
    public final int kind;
    public final Object owner;
    public final Object payload;

    public CellClickListener(Object source, Object data, int i) {
        kind = i;
        owner = source;
        payload = data;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // Clicks within 1000 ms of the last accepted one are dropped, so a double tap
                // launches one fragment. elapsedRealtime is not affected by wall-clock changes.
                long duration = 1000L;
                if (SystemClock.elapsedRealtime() - HomeViewController.getLastClickTime((HomeViewController)owner) <= duration) {
                    return;
                } else {
                    HomeViewController.setLastClickTime((HomeViewController)owner, SystemClock.elapsedRealtime());
                    HomeViewController.launchFragmentFrom((HomeViewController)owner, (Dictionary) payload);
                    return;
                }

            default:
                com.google.firebase.messaging.v_2 bannerManager = (com.google.firebase.messaging.v_2)owner;
                String url = (String)payload;
                // A null payload skips opening the page. The popup is dismissed either way.
                if (url != null) {
                    WebViewController webView = WebViewController.newInstance(((Dictionary) bannerManager.a).getString("url"), ResortApplication.screenName);
                    FragmentManager fManager = ResortApplication.currentActivity.getSupportFragmentManager();
                    androidx.fragment.app.a_2 tr = new androidx.fragment.app.a_2(fManager);
                    tr.b = android.R.anim.fade_in;
                    tr.c = android.R.anim.fade_out;
                    tr.d = android.R.anim.fade_in;
                    tr.e = android.R.anim.fade_out;
                    String backStateName =  webView.getClass().getName();
                    tr.c(backStateName);
                    tr.d(R.id.frame_container, webView, null, 1);
                    tr.f(true);
                }

                ((PopupWindow)bannerManager.c).dismiss();
                return;
        }
    }
}

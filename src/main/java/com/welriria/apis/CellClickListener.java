/*
 * Routes taps from two kinds of cell. With kind 0 it ignores repeat taps within one second and
 * opens the item described by the payload dictionary on the home screen. Any other kind opens a
 * web view over the main screen when the payload is non-null, and then always dismisses the popup
 * it came from.
 */
package com.welriria.apis;

import com.welriria.app.R;
import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import app.lifts.ResortApplication;
import model.Dictionary;

public final class CellClickListener implements View.OnClickListener{
    /**
     * Selects the onClick branch: 0 for the debounced home cell, any other value for the popup
     * banner.
     */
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
                long duration = 1000L;
                // SystemClock.elapsedRealtime is monotonic, so wall-clock changes don't affect the
                // debounce; e.g. last tap at 4500 ms and now 5300 ms gives 800, which is ignored,
                // while 5600 gives 1100 and proceeds.
                if (SystemClock.elapsedRealtime() - HomeViewController.getLastClickTime((HomeViewController)owner) <= duration) {
                    return;
                } else {
                    // The time is stored before launching, so a second tap during the launch is
                    // already debounced.
                    HomeViewController.setLastClickTime((HomeViewController)owner, SystemClock.elapsedRealtime());
                    HomeViewController.launchFragmentFrom((HomeViewController)owner, (Dictionary) payload);
                    return;
                }

            default:
                // Every kind other than 0 needs an owner of this type, or the cast throws
                // ClassCastException.
                com.google.firebase.messaging.v_2 bannerManager = (com.google.firebase.messaging.v_2)owner;
                String url = (String)payload;
                // A null payload skips the web view, but the popup is still dismissed below.
                if (url != null) {
                    WebViewController webView = WebViewController.newInstance(((Dictionary) bannerManager.a).getString("url"), ResortApplication.resortName);
                    FragmentManager fManager = ResortApplication.currentActivity.getSupportFragmentManager();
                    FragmentTransaction tr = fManager.beginTransaction();
                    tr.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
                    String backStateName =  webView.getClass().getName();
                    // Naming the back-stack entry after the fragment class lets Back pop the web
                    // view off the screen.
                    tr.addToBackStack(backStateName);
                    tr.add(R.id.screen, webView);
                    // commitAllowingStateLoss does not throw if the activity has already saved its
                    // state.
                    tr.commitAllowingStateLoss();
                }

                ((PopupWindow)bannerManager.c).dismiss();
                return;
        }
    }
}

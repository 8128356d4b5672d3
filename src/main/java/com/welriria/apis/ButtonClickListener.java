package com.welriria.apis;

import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.lifts.NoticeManager;
import app.lifts.ResortApplication;
import model.Dictionary;

/**
 * Click listener whose kind picks the action. 0 is the home screen's popup-notice button: a notice
 * with a url opens it in WebViewController, otherwise its message is shown in an alert. Any other
 * kind is a back button that dismisses the dialog fragment holding the clicked view.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;

    public ButtonClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                HomeViewController home = FragmentManager.findFragment(view);
                Dictionary notice = NoticeManager.getInstance().popupDictionary;
                String url = notice.getString("url");
                if (url != null && !url.isEmpty()) {
                    home.pa.showFragment(WebViewController.newInstance(url, notice.getString("title")));
                } else {
                    ResortApplication.showWarnAlert(notice.getString("title"), notice.getString("message"));
                }
                return;
            }
            default:
                ((DialogFragment) FragmentManager.findFragment(view)).dismiss();
                return;
        }
    }
}

package com.welriria.apis;

import android.view.ViewTreeObserver;

import com.welriria.core.HomeView;

/**
 * One-shot layout hook on the home view: it removes itself on the first pre-draw and lets the
 * frame draw.
 */
public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final HomeView view;

    public PreDrawListener(HomeView view) {
        this.view = view;
    }

    @Override
    public final boolean onPreDraw() {
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}

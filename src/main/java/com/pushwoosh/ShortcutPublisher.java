package com.pushwoosh;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import java.util.List;

import app.lifts.ResortApplication;

/**
 * Publishes the app's home-screen shortcuts (kind 9, run off the main thread by
 * ResortApplication.addShortcut), replacing the ones published before.
 */
public final class ShortcutPublisher implements Runnable {
    public final Object a;
    public final int b;

    public ShortcutPublisher(Object target, int kind) {
        this.a = target;
        this.b = kind;
    }

    @Override
    public final void run() {
        ShortcutManagerCompat.setDynamicShortcuts(ResortApplication.appContext, (List<ShortcutInfoCompat>) this.a);
    }
}

/*
 * Adapts ViewPager2 page-change events either to a single SheetDialog or to a list of
 * OnPageChangeCallback objects, choosing the route from a mode fixed at construction. Each
 * override switches on the mode and casts the shared target field to match, so mode and target
 * type must always agree. Scroll and scroll-state events are ignored in mode 0 and relayed in mode
 * 1, while page selection is relayed in both.
 */
package com.welriria.apis;

import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

/**
 * Page-change callback with two modes. Mode 0 forwards only onPageSelected to a SheetDialog; mode 1 fans every
 * event out to a list of callbacks in list order.
 */
public final class CallbackDispatcher extends ViewPager2.OnPageChangeCallback {
    /**
     * Set only by the constructors: 0 with the dialog constructor, 1 with the no-argument one;
     * every override dispatches on it.
     */
    public final int mode;
    /**
     * Holds the SheetDialog in mode 0, or an ArrayList of callbacks with initial capacity 3 in
     * mode 1; the casts in each override rely on that pairing.
     */
    public final Object target;

    public CallbackDispatcher(SheetDialog dialog) {
        this.mode = 0;
        this.target = dialog;
    }

    public CallbackDispatcher() {
        this.mode = 1;
        this.target = new ArrayList(3);
    }

    @Override
    public final void onPageSelected(int i) {
        switch (this.mode) {
            case 0:
                ((SheetDialog) this.target).onPageChanged(i);
                return;
            case 1:
                try {
                    ArrayList callbacks = (ArrayList) this.target;
                    // The loop bound is read once before relaying, and a
                    // ConcurrentModificationException raised during the loop is rethrown as
                    // IllegalStateException.
                    int size = callbacks.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        ((ViewPager2.OnPageChangeCallback) callbacks.get(i2)).onPageSelected(i);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            // Mode 1 falls through to here after relaying, and this case only returns.
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int i, float f, int i2) {
        // Mode 0 has no case here, so scroll offsets never reach the dialog.
        switch (this.mode) {
            case 1:
                try {
                    ArrayList callbacks = (ArrayList) this.target;
                    int size = callbacks.size();
                    for (int i3 = 0; i3 < size; i3++) {
                        ((ViewPager2.OnPageChangeCallback) callbacks.get(i3)).onPageScrolled(i, f, i2);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        switch (this.mode) {
            case 1:
                try {
                    ArrayList callbacks = (ArrayList) this.target;
                    int size = callbacks.size();
                    for (int i2 = 0; i2 < size; i2++) {
                        ((ViewPager2.OnPageChangeCallback) callbacks.get(i2)).onPageScrollStateChanged(i);
                    }
                } catch (ConcurrentModificationException e) {
                    throw new IllegalStateException("Adding and removing callbacks during dispatch to callbacks is not supported", e);
                }
            default:
                return;
        }
    }
}

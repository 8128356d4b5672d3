// Stand-in: Pushwoosh SDK internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package com.pushwoosh.s;

import android.view.Window;

import ui.WindowStyle;

public class a_2 {
    public static void h(Window window, WindowStyle style) {
    }
}

// Stand-in: Pushwoosh SDK internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package com.pushwoosh.k;

import com.pushwoosh.function.Callback;
import com.pushwoosh.m.b_2;

public class c_2 {
    public static void t(Callback<?> callback, b_2<?> result) {
    }
}

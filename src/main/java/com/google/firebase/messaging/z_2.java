/*
 * Returns the head of the queue held in a SharedPreferencesQueue, parsed into a TopicOperation,
 * without removing it. The deque is locked while peeking, and the method itself is synchronized on
 * this instance.
 */
package com.google.firebase.messaging;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public final class z_2 {
    public static WeakReference b;
    public SharedPreferencesQueue a;

    // Reads the head of the queue, stored as two parts separated by '!'.
    public final synchronized TopicOperation a() {
        String string;
        SharedPreferencesQueue serviceHolder = this.a;
        synchronized (((ArrayDeque) serviceHolder.queue)) {
            string = (String) ((ArrayDeque) serviceHolder.queue).peek();
        }
        TopicOperation entry = null;
        // A null or empty head gives null.
        if (!TextUtils.isEmpty(string)) {
            // The limit of -1 keeps trailing empty parts, so "a!" splits into "a" and "". A string
            // without exactly one '!' gives null.
            String[] parts = string.split("!", -1);
            if (parts.length == 2) {
                entry = new TopicOperation(parts[0], parts[1]);
            }
        }
        return entry;
    }
}

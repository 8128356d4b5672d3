/*
 * Stand-in for FCM's SharedPreferencesQueue (firebase-messaging is not served), read by the copy
 * of FCM's topics store in com.google.firebase.messaging.z_2: the queued topic operations, kept in
 * memory. Nothing in the app reaches it.
 */
package com.google.firebase.messaging;

import java.util.ArrayDeque;

public final class SharedPreferencesQueue {
    public final ArrayDeque<String> queue = new ArrayDeque<>();
}

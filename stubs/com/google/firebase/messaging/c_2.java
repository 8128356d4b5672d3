// Stand-in: Firebase Cloud Messaging internal (an event encoder) that com.google.firebase.messaging.r_2 names; nothing in the app reaches it.
package com.google.firebase.messaging;

public final class c_2 {
    public static final c_2 a = new c_2();
}

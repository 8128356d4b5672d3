// Stand-in: Firebase Cloud Messaging internal (an event encoder) that com.google.firebase.messaging.r_2 names; nothing in the app reaches it.
package com.google.firebase.messaging;

public final class a_2 {
    public static final a_2 a = new a_2();
}

// Stand-in: Google Analytics for Firebase (measurement) internal that app.receivers.MultiActionReceiver names; nothing in the app reaches it.
package com.google.android.gms.internal.measurement;

public class zzqp {
    public static void zza() {
    }
}

// Stand-in for the Play services measurement internal class zzkm (play-services-measurement is not
// served): only the static member DeferredTask's task 3 calls. Nothing in the app reaches it.
package com.google.android.gms.internal.measurement;

public final class zzkm {
    private zzkm() {
    }

    /** The measurement service is absent, so there is nothing to run. */
    public static void zzc() {
    }
}

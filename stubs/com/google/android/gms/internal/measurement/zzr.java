// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package com.google.android.gms.internal.measurement;

import java.util.List;

/** Receives the measurement service's log lines. */
public interface zzr {
    void zza(int level, String message, List args, boolean service, boolean remote);
}

/*
 * Stand-in for the Play services measurement event interceptor interface zzda
 * (play-services-measurement is not served): only the member app.work.ProxyHolder's merged copy of
 * the library code calls. Nothing in the app reaches it.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

public interface zzda {
    void zze(String origin, String name, Bundle params, long timestamp) throws RemoteException;
}

/*
 * Stand-in for the Play services measurement interface zzo (play-services-measurement is not
 * served): only the member app.work.MultiTypeHolder's merged copy of the library code implements.
 * Nothing in the app reaches it.
 */
package com.google.android.gms.internal.measurement;

public interface zzo {
    String zza(String key);
}

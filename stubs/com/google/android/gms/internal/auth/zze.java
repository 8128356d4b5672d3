/*
 * Stand-in for the Google auth service binder interface zze (play-services-auth-base is not
 * served), which the merged copies of GoogleAuthUtil's calls in app.work.MultiTypeHolder and
 * com.google.firebase.messaging.v_2 use. There is no Google auth service on this host: every call
 * fails as a dead service would. Nothing in the app reaches it.
 */
package com.google.android.gms.internal.auth;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface zze {
    Bundle zzd(String accountName, Bundle options) throws RemoteException;

    Bundle zze(Account account, String scope, Bundle options) throws RemoteException;

    static zze zzb(IBinder binder) {
        return new zze() {
            @Override
            public Bundle zzd(String accountName, Bundle options) throws RemoteException {
                throw new RemoteException("Google auth service is not available");
            }

            @Override
            public Bundle zze(Account account, String scope, Bundle options) throws RemoteException {
                throw new RemoteException("Google auth service is not available");
            }
        };
    }
}

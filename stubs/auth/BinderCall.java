// Stand-in: Google auth (GoogleAuthUtil) internal that com.google.firebase.messaging.v_2 names; nothing in the app reaches it.
package auth;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.IOException;

/** A call made on the bound auth service. */
public interface BinderCall {
    Object e(IBinder iBinder) throws GoogleAuthException, RemoteException, IOException;
}

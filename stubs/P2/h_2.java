// Stand-in: Google auth (GoogleAuthUtil) internal that app.work.MultiTypeHolder names; nothing in the app reaches it.
package P2;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.auth.GoogleAuthException;

import java.io.IOException;

public interface h_2 {
    Object e(IBinder binder) throws GoogleAuthException, RemoteException, IOException;
}

// Stand-in: Google auth (GoogleAuthUtil) internal that com.google.firebase.messaging.v_2 names; nothing in the app reaches it.
package auth;

import android.content.Context;
import android.os.Bundle;

/** Reads the token out of the auth service's reply. */
public final class TokenResults {
    public static Object readResult(Context context, Bundle response) {
        return null;
    }
}

// Stand-in: Firebase Cloud Messaging internal that com.google.firebase.messaging.t_2 and s_2 name; nothing in the app reaches it.
package android.support.v4.media.session;

import android.content.Context;
import android.content.SharedPreferences;

/** FCM's preference helpers. */
public final class a_2 {
    /** FCM's own preferences. */
    public static SharedPreferences y(Context context) {
        return null;
    }
}

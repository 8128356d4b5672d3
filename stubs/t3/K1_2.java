// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

import android.os.Bundle;

/** Logs an event with its origin. */
public interface K1_2 {
    void a(String origin, String name, Bundle params);
}

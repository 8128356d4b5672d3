// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package l5;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Stream helpers. */
public final class f_2 {
    /** The stream's content as text. */
    public static String i(InputStream in) throws IOException {
        return null;
    }

    /** Closes c, logging message on failure. */
    public static void b(Closeable c, String message) {
    }
}

// Stand-in: Firebase Crashlytics internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package common;

import java.io.Closeable;

public class CloseUtils {
    /** Closes quietly, logging the message on failure. */
    public static void close(Closeable closeable, String message) {
    }
}

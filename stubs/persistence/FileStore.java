// Stand-in: Firebase Crashlytics internal that app.work.ProxyHolder and app.dispatch.TaskRunnable name; nothing in the app reaches it.
package persistence;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class FileStore {
    public File rootDir;
    public File reportsDir;
    public File priorityReportsDir;
    public File nativeReportsDir;

    public static List<File> safeList(File[] files) {
        throw new UnsupportedOperationException();
    }

    public Directory directory;
    public static Charset charset;

    public void writeKeys(String sessionId, Map keys, boolean internal) {
    }

    public static void writeText(File file, String text) {
    }

    public static String serialize(List rollouts) {
        throw new UnsupportedOperationException();
    }

    public static void deleteFile(File file) {
    }

    /** The session files: one file per session and name. */
    public static class Directory {
        public File getFile(String sessionId, String name) {
            throw new UnsupportedOperationException();
        }
    }
}

// Stand-in: Firebase Crashlytics internal that app.work.ProxyHolder names; nothing in the app reaches it.
package persistence;

import java.io.File;
import java.util.List;

public class ReportPersistence {
    public FileStore fileStore;

    public static void deleteFiles(List<File> files) {
    }
}

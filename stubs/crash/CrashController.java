// Stand-in: Firebase Crashlytics internal that app.work.ProxyHolder names; nothing in the app reaches it.
package crash;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FilenameFilter;
import java.util.concurrent.Executor;

import persistence.FileStore;

public class CrashController {
    public static FilenameFilter reportFilter;

    public FileStore fileStore;
    public ReportingCoordinator reportingCoordinator;
    public TaskCompletionSource<Void> unsentReportsHandled;
    public DataCollectionArbiter dataCollectionArbiter;
    public BackgroundWorker backgroundWorker;

    public static class ReportingCoordinator {
        public Object reportPersistence;
    }

    public static class DataCollectionArbiter {
        public Object approvalSource;
    }

    public static class BackgroundWorker {
        public Executor executor;
    }
}

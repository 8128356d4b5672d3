/*
 * Handles the results of several asynchronous Google Drive and sign-in calls, choosing the work by
 * the mode fixed at construction. For mode 0 it receives a Drive file list and rebuilds the
 * owner's remote name list and name-to-id map from it. It then starts a DriveSyncTask on the
 * owner's executor, either to upload local logs or to download logs that exist only remotely.
 * Modes 1 and 3 ask the owner to list files again, and mode 2 also switches cloud sync on first.
 * Any other mode stores a sign-in account and builds the Drive service. Every branch reads or
 * changes state on the shared DriveSyncManager.
 */
package app.lifts;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Executor;

/**
 * One instance serves one kind of result: the mode picks the branch, and the owner is the manager
 * whose lists, maps and flags the branch updates.
 */
public final class DriveListCallback implements OnSuccessListener {
    /**
     * Also fixes how the result object is cast: FileList for 0 and 2, String for 3,
     * GoogleSignInAccount for any value above 3; mode 1 never reads it.
     */
    public final int mode;
    public final DriveSyncManager owner;

    public DriveListCallback(DriveSyncManager dm, int mode) {
        this.mode = mode;
        this.owner = dm;
    }

    @Override
    public final void onSuccess(Object o) {
        switch (this.mode) {
            case 0: {
                final FileList fileList = (FileList) o;
                final Executor exec = this.owner.executor;
                final ArrayList remoteNames = (ArrayList) this.owner.remoteFileNames;
                // Both collections are cleared before the refill, so a log deleted on Drive drops
                // out of the name list and the id map.
                remoteNames.clear();
                this.owner.fileIds.clear();
                // only Drive files named like track logs are tracked
                for (final File file : fileList.getFiles()) {
                    if (TrackLogManager.parseLogDate(file.getName()) != null) {
                        remoteNames.add(file.getName());
                        this.owner.fileIds.put(file.getName(), file.getId());
                    }
                }
                // The sync time is stamped once listing succeeds, before any upload or download
                // has run or finished.
                this.owner.lastSyncDate = new Date();
                // The upload branch is checked first and returns, so when uploadLocalLogs is set
                // no download runs in this pass, even if mirroring has started.
                if (ResortApplication.uploadLocalLogs) {
                    // DriveSyncTask runs on the executor and posts its outcome through this
                    // main-looper handler, so SettingsUpdater runs on the UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    final ArrayList localLogs = TrackLogManager.listLogFiles();
                    final String currentLogName = TrackLogManager.logFileName(new Date());
                    ResortApplication.showSpinner("Updating Tracking Logs…");
                    // upload logs missing on Drive, plus the current log which may still change
                    for (final Object entry : remoteNames) {
                        final String name = (String) entry;
                        // Example: local logs [a, b, c], remote [b, c], current log c: b is
                        // removed and c is kept, so a and c are uploaded.
                        final int index = localLogs.indexOf(name);
                        if (index < 0 || name.equals(currentLogName)) {
                            continue;
                        }
                        localLogs.remove(index);
                    }
                    // Mode 0 of DriveSyncTask uploads; it looks up each name in fileIds, which was
                    // refilled above, to choose between update and create.
                    exec.execute(new DriveSyncTask(this.owner, localLogs, handler, 0));
                    return;
                }
                if (DriveSyncManager.mirrorStarted) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Collects the remote names absent from the local log folder; these are the
                    // only files that mode 1 of DriveSyncTask downloads.
                    final ArrayList missingLocally = new ArrayList(remoteNames.size());
                    final ArrayList allLocal = TrackLogManager.listLogFiles();
                    ResortApplication.showSpinner("Updating Tracking Logs…");
                    for (final Object entry : remoteNames) {
                        final String name = (String) entry;
                        if (!allLocal.contains(name)) {
                            missingLocally.add(name);
                        }
                    }
                    exec.execute(new DriveSyncTask(this.owner, missingLocally, handler, 1));
                    return;
                }
                // When neither flag is set, only the name list, id map and sync time change.
                return;
            }
            case 1: {
                // The result object is ignored; the only effect is a fresh listing.
                this.owner.fetchFiles();
                return;
            }
            case 2: {
                final FileList fileList = (FileList) o;
                // The cloud handler, the stored preference "1" and both flags are all set before
                // fetchFiles is called. The owner becomes active only after that call.
                ResortApplication.cloudHandler = DriveSyncManager.instance;
                AppPrefs.prefs.edit().putString("pref_useCloud", Integer.toString(1)).apply();
                DriveSyncManager.mirrorStarted = true;
                ResortApplication.uploadLocalLogs = true;
                this.owner.fetchFiles();
                this.owner.active = true;
                return;
            }
            case 3: {
                final String s = (String) o;
                this.owner.fetchFiles();
                return;
            }
            default: {
                // Reached for every mode other than 0 to 3. The account is stored before
                // initDriveService runs.
                final GoogleSignInAccount account = (GoogleSignInAccount) o;
                this.owner.account = account;
                this.owner.initDriveService();
            }
        }
    }
}

package app.sync;

import app.lifts.DriveSyncManager;
import model.JsonArray;

/**
 * Where track logs are mirrored (ResortApplication.cloudHandler): Google Drive (DriveSyncManager)
 * or nowhere (EmptyActionCallback). Logs are always kept on the device as well.
 */
public abstract class CloudSync {
    /** Uploads reach the cloud only while this is set (after the first Drive listing). */
    public boolean active;

    /** Uploads one log under its file name. */
    public abstract void readLogs(JsonArray data, String remoteName);

    /** Deletes the copy of a log. */
    public abstract void deleteRemoteFile(String fileName);

    /** Stops mirroring and signs out of the cloud account. */
    public abstract void signOut();

    /** Storage switched to the device: the Drive mirror is no longer running. */
    public static void notifyChanged() {
        DriveSyncManager.mirrorStarted = false;
    }
}

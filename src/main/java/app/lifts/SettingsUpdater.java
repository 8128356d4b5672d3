package app.lifts;

/**
 * Runs on the main thread after a DriveSyncTask: mode 1 after uploading local logs, which then
 * lists the Drive files again (to download what is missing); mode 0 after downloading, which
 * reloads the logs. A failed transfer is reported.
 */
public final class SettingsUpdater implements Runnable {
    public final DriveSyncManager owner;
    public final boolean[] ok;
    public final int mode;

    public SettingsUpdater(DriveSyncManager owner, boolean[] ok, int mode) {
        this.owner = owner;
        this.ok = ok;
        this.mode = mode;
    }

    @Override
    public final void run() {
        ResortApplication.showSpinner(null);
        if (mode == 1) {
            ResortApplication.uploadLocalLogs = false;
            owner.fetchFiles();
        } else {
            TrackLogManager.INSTANCE.refreshSeasons();
        }
        if (!ok[0])
            ResortApplication.showWarnAlert("Google Drive", mode == 1 ? "Some tracking logs could not be saved on Google Drive." : "Some tracking logs could not be copied from Google Drive.");
    }
}

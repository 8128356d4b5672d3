/*
 * Lists the files in the app-data space of the Drive client held by a DriveSyncManager, as a
 * Callable for use on an executor.
 */
package app.lifts;

import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DriveFileListCallable implements Callable {
    public final int mode;
    public final DriveSyncManager service;

    public DriveFileListCallable(DriveSyncManager service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final Object call() throws IOException {
        // Both branches send the same request, so any mode value yields that file list; execute
        // blocks and may throw IOException.
        switch (this.mode) {
            case 0:
                return (FileList) this.service.driveClient.files()
                        .list()
                        .setSpaces("appDataFolder")
                        .execute();
            default:
                return (FileList) this.service.driveClient.files()
                        .list()
                        .setSpaces("appDataFolder")
                        .execute();
        }
    }
}

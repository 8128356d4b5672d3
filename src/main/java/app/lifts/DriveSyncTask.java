/*
 * Transfers track-log files between the local cache folder and Google Drive on a background
 * thread. Mode 0 uploads each listed file. A file whose name has a Drive id in the owner's map is
 * updated; any other file is created in the app data folder. Any other mode downloads each listed
 * name by its id into the cache folder. Both paths keep going after a failed file and record the
 * outcome in a one-element flag. They then post a SettingsUpdater through the handler, mode 1
 * after an upload and mode 0 after a download.
 */
package app.lifts;

import android.os.Handler;
import android.util.Log;

import com.google.api.client.http.ByteArrayContent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Meant to run off the UI thread, because each Drive call blocks on execute() or on the media
 * stream.
 */
public final class DriveSyncTask implements Runnable {
    public final int mode;
    public final DriveSyncManager owner;
    /**
     * Bare file names, resolved against ResortApplication.cacheDir; for downloads each name must
     * also be a key in owner.fileIds.
     */
    public final ArrayList fileNames;
    public final Handler handler;

    public DriveSyncTask(final DriveSyncManager owner, final ArrayList fileNames, final Handler handler, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.fileNames = fileNames;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                // upload: existing Drive files are updated, others are created in the app data folder
                final boolean[] flag = new boolean[] {true};
                for (final Object entry : this.fileNames) {
                    final String item = (String) entry;
                    try {
                        final File file = new File(ResortApplication.cacheDir.getPath(), item);
                        // The whole file is read into memory. A missing file has length 0, and
                        // then FileInputStream throws, which is caught below as a failure.
                        final int length = (int) file.length();
                        final byte[] array = new byte[length];
                        try (final DataInputStream dataInputStream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                            dataInputStream.readFully(array);
                        }
                        final ByteArrayContent content = new ByteArrayContent("text/plain", array);
                        // A present id means the file is already on Drive, so it is replaced in
                        // place rather than duplicated.
                        final String fileId = (String) this.owner.fileIds.get(item);
                        final com.google.api.services.drive.Drive.Files driveFiles = this.owner.driveClient.files();
                        final com.google.api.services.drive.model.File file2 = new com.google.api.services.drive.model.File()
                                .setName(item);
                        if (fileId != null) {
                            // Only the name is sent as metadata, so the Drive file keeps its
                            // parent. The update result is not checked, and continue skips the
                            // create path.
                            driveFiles.update(fileId, file2, content).execute();
                            continue;
                        }
                        final com.google.api.services.drive.model.File file3 = new com.google.api.services.drive.model.File()
                                .setParents(Collections.singletonList("appDataFolder")).setMimeType("text/plain")
                                .setName(item);
                        // A null result from create counts as a failure; the loop still goes on to
                        // the next name.
                        if (driveFiles.create(file3, content)
                                .execute() == null) {
                            flag[0] = false;
                        }
                    }
                    catch (Exception ex) {
                        flag[0] = false;
                    }
                }
                // Posted once, after every name has been tried, with mode 1 marking an upload.
                this.handler.post(new SettingsUpdater(this.owner, flag, 1));
                return;
            }
            default: {
                // download the listed Drive files into the local log folder
                final boolean[] flag = new boolean[] {true};
                for (final Object entry : this.fileNames) {
                    final String name = (String) entry;
                    final String fileId = (String) this.owner.fileIds.get(name);
                    try {
                        final File file = new File(ResortApplication.cacheDir.getPath(), name);
                        // Resources open in order, so if the Drive request throws, the
                        // FileOutputStream is never created and an existing local log is not
                        // truncated.
                        try (final InputStream inputStream = this.owner.driveClient.files().get(fileId).executeMediaAsInputStream();
                             final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        final byte[] buffer = new byte[4096];
                        while (true) {
                            final int read = inputStream.read(buffer);
                            // read returns -1 at end of stream; a return of 0 also ends the copy.
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(buffer, 0, read);
                        }
                        }
                    }
                    catch (Exception ex) {
                        // The error is logged, the flag is cleared and the loop moves on to the
                        // next name.
                        Log.e("RTDriveMirrorManager", "Error while retrieving log", ex);
                        flag[0] = false;
                    }
                }
                // Mode 0 marks the outcome of a download.
                this.handler.post(new SettingsUpdater(this.owner, flag, 0));
            }
        }
    }
}

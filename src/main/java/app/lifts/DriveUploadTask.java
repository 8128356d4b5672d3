package app.lifts;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import model.JsonArray;

/**
 * Replaces the content of a log already on Drive (by its file id) with the log's XML plist.
 * Runs on the manager's executor.
 */
public final class DriveUploadTask implements Callable {
    public final DriveSyncManager owner;
    public final JsonArray data;
    public final String name;
    public final String fileId;

    public DriveUploadTask(DriveSyncManager owner, JsonArray data, String name, String fileId) {
        this.owner = owner;
        this.data = data;
        this.name = name;
        this.fileId = fileId;
    }

    @Override
    public final Object call() throws Exception {
        ByteArrayContent content = new ByteArrayContent("text/plain", data.toXml().getBytes(StandardCharsets.UTF_8));
        return owner.driveClient.files().update(fileId, new File().setName(name), content).execute();
    }
}

package app.drive;

import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.model.File;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.Callable;

import app.lifts.DriveSyncManager;
import model.JsonArray;

/**
 * Creates a log on Drive, in the app data folder, with the log's XML plist as text; returns the
 * new file's id. Runs on the manager's executor (kind 3).
 */
public final class DriveTaskCallable implements Callable {
    public final DriveSyncManager owner;
    public final JsonArray data;
    public final String name;
    public final int kind;

    public DriveTaskCallable(DriveSyncManager owner, JsonArray data, String name, int kind) {
        this.owner = owner;
        this.data = data;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        File metadata = new File().setName(name).setParents(Collections.singletonList("appDataFolder")).setMimeType("text/plain");
        ByteArrayContent content = new ByteArrayContent("text/plain", data.toXml().getBytes(StandardCharsets.UTF_8));
        return owner.driveClient.files().create(metadata, content).execute().getId();
    }
}

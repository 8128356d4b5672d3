/*
 * Deletes one Drive file by id through the owner's Drive client, blocking until the request
 * finishes. Any API or I/O error is thrown out of call to whatever runs the task.
 */
package com.google.firebase.messaging;

import java.util.concurrent.Callable;

import app.lifts.DriveSyncManager;

/**
 * Deletes one Drive file by id (kind 3). Runs on the DriveSyncManager's executor.
 */
public final class DriveDeleteTask implements Callable {
    public final DriveSyncManager owner;
    public final String fileId;
    public final int kind;

    public DriveDeleteTask(DriveSyncManager owner, String fileId, int kind) {
        this.owner = owner;
        this.fileId = fileId;
        this.kind = kind;
    }

    @Override
    public final Object call() throws Exception {
        owner.driveClient.files().delete(fileId).execute();
        return null;
    }
}

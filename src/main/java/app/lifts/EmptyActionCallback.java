package app.lifts;

import app.sync.CloudSync;
import model.JsonArray;

/**
 * The CloudSync of logs kept on the device only: uploading, deleting and signing out do nothing.
 */
public final class EmptyActionCallback extends CloudSync
{
	public static EmptyActionCallback instance;

	@Override
	public final void readLogs(JsonArray items, String key) {
	}

	@Override
	public final void signOut() {
	}

	@Override
	public final void deleteRemoteFile(String message) {
	}
}

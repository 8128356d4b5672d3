package tasks;

import app.lifts.DataUtils;
import app.lifts.ResortApplication;
import app.lifts.StravaUploader;
import model.Dictionary;

/**
 * Posted to the main thread when Strava answers with an error (kind 6): the reply's "message", or
 * the HTTP status when it has none, goes out as a Strava error.
 */
public final class ResultTask implements Runnable {
    public final Object reply;
    public final int code;
    public final int kind;

    public ResultTask(Object reply, int code, int kind) {
        this.reply = reply;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public final void run() {
        String message = ((Dictionary) this.reply).getString("message");
        if (message == null) {
            message = String.format("HTTP error: status %d", this.code);
        }
        ResortApplication.showSpinner(null);
        ResortApplication.broadcastIntent(StravaUploader.ERROR_ACTION, -1, DataUtils.makeError("Strava Error", message));
    }
}

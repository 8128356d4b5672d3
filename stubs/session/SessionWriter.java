// Stand-in: Firebase Crashlytics internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package session;

/** Writes a session's metadata; store is its file store, userId its user id reference. */
public class SessionWriter {
    public Object store;
    public Object userId;
}

// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package tasks;

/** Told when scheduling ends: null on success, else the failure. */
public interface Completer {
    void complete(Exception failure);
}

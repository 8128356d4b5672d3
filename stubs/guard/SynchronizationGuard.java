// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package guard;

/** Runs work under the event store's lock. */
public interface SynchronizationGuard {
}

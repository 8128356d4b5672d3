// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package store;

import guard.SynchronizationGuard;

public class EventStore implements SynchronizationGuard {
    public void runGuarded(Runnable action) {
    }
}

// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package app.dispatch;

import backend.TransportFactory;

import guard.SynchronizationGuard;

import java.util.Map;
import java.util.logging.Logger;

/** Hands events to their transport backend and stores them for upload. */
public class EventScheduler {
    public static Logger logger;

    public Map<String, TransportFactory> backendRegistry;
    public SynchronizationGuard guard;
}

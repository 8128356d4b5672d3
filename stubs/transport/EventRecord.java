// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package transport;

/** Where an event goes; backendName names its transport backend. */
public class EventRecord {
    public String backendName;
}

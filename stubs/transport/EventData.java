// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package transport;

/** An event to send. */
public class EventData {
}

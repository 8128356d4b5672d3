// Stand-in: Firebase datatransport internal that app.dispatch.TaskRunnable names; nothing in the app reaches it.
package backend;

/** A transport backend registered under a name. */
public interface TransportFactory {
}

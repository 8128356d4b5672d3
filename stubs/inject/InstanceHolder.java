// Stand-in: Firebase datatransport (Dagger) internal that app.work.ProxyHolder names; nothing in the app reaches it.
package inject;

public class InstanceHolder {
    public Object value;
}

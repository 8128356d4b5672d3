// Stand-in: Firebase datatransport internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package actions;

public class LatchTask {
    public Handle transport;

    public static class Handle {
        public Object context;
    }
}

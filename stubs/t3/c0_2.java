// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 and app.tasks.RunnableTask name; nothing in the app reaches it.
package t3;

/** The measurement service's stored values. */
public class c0_2 {
    public BooleanValue l;
    public LongValue p;
    public LongValue q;
    public StringValue v;
    public BooleanValue s;

    /** Whether the session has timed out at the given time. */
    public boolean E(long time) {
        return false;
    }

    public static class BooleanValue {
        public boolean a() {
            return false;
        }

        public void b(boolean value) {
        }
    }

    public static class LongValue {
        public void h(long value) {
        }
    }

    public static class StringValue {
        public String g() {
            return null;
        }
    }
}

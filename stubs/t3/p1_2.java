// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 and app.tasks.RunnableTask name; nothing in the app reaches it.
package t3;

/** The measurement session manager; a_4 is its host. */
public class p1_2 {
    public Object a_4;

    public void u() {
    }

    public void y() {
    }

    public boolean d;
    public Tracker f;

    /** Tracks engagement time; c is its scheduled step. */
    public static class Tracker {
        public Object c;

        public void a(boolean a, boolean b, long time) {
        }
    }
}

// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

/** One log channel (a level) of the measurement logger. */
public class S_2 {
    public void a(String message) {
    }

    public void b(Object arg, String message) {
    }

    public void c(String message, Object arg1, Object arg2) {
    }

    public void d(String message, Object arg1, Object arg2, Object arg3) {
    }
}

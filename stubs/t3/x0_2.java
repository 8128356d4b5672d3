// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

/** A consent status. */
public enum x0_2 {
    UNINITIALIZED
}

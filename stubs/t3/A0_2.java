// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

/** Consent helpers. */
public final class A0_2 {
    /** The status a one-character symbol stands for. */
    public static x0_2 e(char symbol) {
        return null;
    }
}

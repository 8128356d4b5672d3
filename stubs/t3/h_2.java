// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

/** Where a consent setting came from; a is its one-character code. */
public enum h_2 {
    TCF, API, MANIFEST, INITIALIZATION, UNSET;

    public char a;
}

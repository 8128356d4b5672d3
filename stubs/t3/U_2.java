// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

/** The measurement logger: one channel per level and source. */
public class U_2 {
    public S_2 f;
    public S_2 g;
    public S_2 h;
    public S_2 i;
    public S_2 j;
    public S_2 k;
    public S_2 l;
    public S_2 m;
    public S_2 n;
}

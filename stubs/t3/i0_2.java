// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 and app.work.MultiTypeHolder name; nothing in the app reaches it.
package t3;

/** A measurement component; a_4 is its host. */
public class i0_2 {
    public Object a_4;
    public java.util.Map<String, Object> d;
}

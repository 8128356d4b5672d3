// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package tracks;

public class TrackSource<T> {
    public void update(String value, boolean notify) {
    }
}

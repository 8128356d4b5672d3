// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package hub;

public class EventHub {
    public Object state;
}

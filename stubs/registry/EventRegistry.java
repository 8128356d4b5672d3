// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package registry;

import jobs.EventSink;

public class EventRegistry {
    public static void register(String eventId, EventSink sink) {
    }
}

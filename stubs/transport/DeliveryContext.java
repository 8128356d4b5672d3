// Stand-in: Firebase datatransport internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package transport;

import priority.ThreadPriority;

public class DeliveryContext {
    public DeliveryContext withPriority(ThreadPriority priority) {
        throw new UnsupportedOperationException();
    }
}

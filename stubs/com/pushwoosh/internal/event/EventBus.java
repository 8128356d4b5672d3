// Stand-in: Pushwoosh SDK internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package com.pushwoosh.internal.event;

import java.util.List;

public class EventBus {
    public static void c(Event<?> event, List<?> subscribers) {
    }
}

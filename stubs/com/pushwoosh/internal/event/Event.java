// Stand-in: Pushwoosh SDK internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package com.pushwoosh.internal.event;

public class Event<T> {
}

// Stand-in: Firebase datatransport internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package priority;

public enum ThreadPriority {
    HIGHEST
}

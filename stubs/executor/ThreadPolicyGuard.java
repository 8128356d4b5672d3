// Stand-in: Firebase executors internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package executor;

public class ThreadPolicyGuard {
    public void release() {
    }
}

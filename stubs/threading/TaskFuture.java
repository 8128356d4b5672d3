// Stand-in: Firebase executors internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package threading;

public class TaskFuture<T> {
    public void complete(T value) {
    }

    public void fail(Exception e) {
    }
}

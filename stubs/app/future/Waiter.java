/*
 * Stand-in for a waiting thread's node of androidx.concurrent's AbstractResolvableFuture (private
 * in the served library; see app.concurrent.FutureFieldHelper).
 */
package app.future;

public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;
}

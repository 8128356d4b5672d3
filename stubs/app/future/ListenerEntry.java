/*
 * Stand-in for a listener node of androidx.concurrent's AbstractResolvableFuture (private in the
 * served library; see app.concurrent.FutureFieldHelper).
 */
package app.future;

public final class ListenerEntry {
    public ListenerEntry next;
}

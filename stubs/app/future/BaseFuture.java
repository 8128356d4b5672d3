/*
 * Stand-in for the state fields of androidx.concurrent's AbstractResolvableFuture that its field
 * helpers update (see app.concurrent.FutureFieldHelper).
 */
package app.future;

public abstract class BaseFuture {
    public volatile Object value;
    public volatile ListenerEntry listeners;
    public volatile Waiter waiters;
}

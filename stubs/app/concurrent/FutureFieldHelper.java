/*
 * Stand-in for the field-update helper of androidx.concurrent's AbstractResolvableFuture
 * (AtomicHelper, private in the served library, so R8's copies in app/future need their own
 * base): the members those copies override. Nothing in the app uses them.
 */
package app.concurrent;

import app.future.BaseFuture;
import app.future.ListenerEntry;
import app.future.Waiter;

public abstract class FutureFieldHelper {
    public abstract void setThread(Waiter waiter, Thread newValue);

    public abstract void setNext(Waiter waiter, Waiter newValue);

    public abstract boolean casWaiters(BaseFuture future, Waiter expected, Waiter update);

    public abstract boolean casListeners(BaseFuture future, ListenerEntry expected, ListenerEntry update);

    public abstract boolean casValue(BaseFuture future, Object expected, Object update);
}

/*
 * Provides the same field operations as the updater-based helper, using plain field access and a
 * lock on the future itself. Each cas method compares by reference and swaps inside synchronized
 * (future), so it is atomic only relative to other code that locks the same future. The two
 * setters write with no lock at all.
 */
package app.future;

import app.concurrent.FutureFieldHelper;

/**
 * Helper that uses synchronization to read and modify fields.
 */
public final class SynchronizedHelper extends FutureFieldHelper {

    @Override
    public final void setNext(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    @Override
    public final void setThread(Waiter waiter, Thread newValue) {
        waiter.thread = newValue;
    }

    @Override
    public final boolean casListeners(BaseFuture future, ListenerEntry expected, ListenerEntry update) {
        synchronized (future) {
            if (future.listeners == expected) {
                future.listeners = update;
                return true;
            }
        }
        // Reached only when the current reference differs from expected, in which case nothing is
        // written.
        return false;
    }

    @Override
    public final boolean casValue(BaseFuture future, Object expected, Object update) {
        synchronized (future) {
            if (future.value == expected) {
                future.value = update;
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean casWaiters(BaseFuture future, Waiter expected, Waiter update) {
        synchronized(future) {
            if (future.waiters == expected) {
                future.waiters = update;
                return true;
            }
        }
        return false;
    }
}

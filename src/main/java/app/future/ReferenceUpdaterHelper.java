/*
 * Implements the field-helper operations on futures and their waiter nodes through reflective
 * atomic updaters supplied at construction. The two setters use lazySet, an ordered store that
 * other threads may not observe until a later volatile write or CAS. The three cas methods share
 * one loop. Each tries compareAndSet, and on failure re-reads the field. It returns false only
 * when the field now holds a reference other than expected, and tries again while it still holds
 * expected.
 */
package app.future;

import app.concurrent.FutureFieldHelper;

/**
 * Helper that uses {@link java.util.concurrent.atomic.AtomicReferenceFieldUpdater} for thread-safe updates.
 */
public final class ReferenceUpdaterHelper extends FutureFieldHelper {
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater listenersUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater valueUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater waiterThreadUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater waiterNextUpdater;
    public final java.util.concurrent.atomic.AtomicReferenceFieldUpdater waitersUpdater;

    /**
     * Each updater must already be bound to the matching class and field. The parameter order
     * (thread, next, waiters, listeners, value) differs from the field declaration order, so
     * callers must pass them in exactly this order.
     */
    public ReferenceUpdaterHelper(java.util.concurrent.atomic.AtomicReferenceFieldUpdater waiterThreadUpdater,
                           java.util.concurrent.atomic.AtomicReferenceFieldUpdater waiterNextUpdater,
                           java.util.concurrent.atomic.AtomicReferenceFieldUpdater waitersUpdater,
                           java.util.concurrent.atomic.AtomicReferenceFieldUpdater listenersUpdater,
                           java.util.concurrent.atomic.AtomicReferenceFieldUpdater valueUpdater) {
        this.waiterThreadUpdater = waiterThreadUpdater;
        this.waiterNextUpdater = waiterNextUpdater;
        this.waitersUpdater = waitersUpdater;
        this.listenersUpdater = listenersUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void setNext(Waiter waiter, Waiter next) {
        // lazySet writes the link without an immediate fence, so another thread can briefly see
        // the old next value.
        waiterNextUpdater.lazySet(waiter, next);
    }

    @Override
    public final void setThread(Waiter waiter, Thread thread) {
        waiterThreadUpdater.lazySet(waiter, thread);
    }

    @Override
    public final boolean casListeners(BaseFuture future, ListenerEntry expected, ListenerEntry update) {
        // Compare-and-set retry loop: if the field changed but still equals expected, retry; otherwise fail.
        while (true) {
            if (listenersUpdater.compareAndSet(future, expected, update)) {
                return true;
            } else if (listenersUpdater.get(future) != expected) {
                return false;
            }
        }
    }

    @Override
    public final boolean casValue(BaseFuture future, Object expected, Object update) {
        while (true) {
            // The comparison is by reference identity. If the field holds a different instance
            // that merely equals expected, the CAS fails, the re-read differs from expected, and
            // the method returns false.
            if (valueUpdater.compareAndSet(future, expected, update)) {
                return true;
            } else if (valueUpdater.get(future) != expected) {
                return false;
            }
        }
    }

    @Override
    public final boolean casWaiters(BaseFuture future, Waiter waiters, Waiter update) {
        while (true) {
            // Same loop as for listeners and value, applied to the head of the waiter list, so it
            // fails only once another thread has put a different head in place.
            if (waitersUpdater.compareAndSet(future, waiters, update)) {
                return true;
            } else if (waitersUpdater.get(future) != waiters) {
                return false;
            }
        }
    }
}

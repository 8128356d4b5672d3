/*
 * Runnable that runs one deferred call chosen by kind: kind 0 updates a map view controller's
 * path, and any other kind applies the map camera for a gesture handler's owner.
 */
package com.welriria.apis;

public final class DeferredTask2 implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask2(Object t, int k)
    {
        kind = k;
        target = t;
    }

    @Override
    public final void run() {
        switch (kind)
        {
            case 0:
                ((MapScrollViewController) target).updatePath();
                return;
            case 1:
                MapRenderer.applyCamera(((OwnerGestureHandler) target).owner);
                return;
            default:
                MapRenderer.applyCamera(((OwnerGestureHandler) target).owner);
                return;
        }
    }
}

// Stand-in: R8-merged library internal (Crashlytics continuation, Firebase executor task, DataStore corruption handler) that app.work.ProxyHolder, app.work.MultiTypeHolder and com.pushwoosh.internal.event.b_2 name; nothing in the app reaches it.
package com.google.ar.sceneform.rendering;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public class x_2<T> implements SuccessContinuation<Object, Object> {
    public final T b;

    public x_2(T b, int kind) {
        this.b = b;
    }

    @Override
    public Task<Object> then(Object result) {
        throw new UnsupportedOperationException();
    }
}

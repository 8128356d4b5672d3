// Stand-in: Google Play services base (play-services-base) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.internal.BaseGmsClient;

/** A connection to one Google API; b is its client. */
public class H_2 {
    public BaseGmsClient<?> b;

    public void g() {
    }
}

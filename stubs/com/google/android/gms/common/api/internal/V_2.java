// Stand-in: Google Play services base (play-services-base) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

/** A sign-in connection; k hears how it ended. */
public class V_2 {
    public Listener k;

    public interface Listener {
        void f(ConnectionResult result);
    }
}

// Stand-in: Firebase Cloud Messaging internal that app.work.ProxyHolder names; nothing in the app reaches it.
package messaging;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class Rpc {
    public Task<Bundle> sendRequest(Bundle bundle) {
        throw new UnsupportedOperationException();
    }
}

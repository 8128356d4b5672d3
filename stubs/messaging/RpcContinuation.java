// Stand-in: Firebase Cloud Messaging internal that app.work.ProxyHolder names; nothing in the app reaches it.
package messaging;

import android.os.Bundle;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

public class RpcContinuation implements SuccessContinuation<Bundle, Bundle> {
    public static final RpcContinuation instance = new RpcContinuation();

    @Override
    public Task<Bundle> then(Bundle result) {
        throw new UnsupportedOperationException();
    }
}

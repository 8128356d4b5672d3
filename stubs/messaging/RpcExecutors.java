// Stand-in: Firebase Cloud Messaging internal that app.work.ProxyHolder names; nothing in the app reaches it.
package messaging;

import java.util.concurrent.Executor;

public class RpcExecutors {
    public static Executor direct;
}

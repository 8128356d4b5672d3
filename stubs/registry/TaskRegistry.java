// Stand-in: Firebase Cloud Messaging internal that app.work.ProxyHolder names; nothing in the app reaches it.
package registry;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;

public class TaskRegistry {
    public final Object lock = new Object();
    public List<TaskCompletionSource<?>> pending;
}

// Stand-in: Firebase executors internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package threading;

import android.os.StrictMode;

public class ThreadConfig {
    public int threadPriority;
    public StrictMode.ThreadPolicy threadPolicy;
}

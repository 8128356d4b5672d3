// Stand-in: Firebase components internal that com.pushwoosh.internal.event.b_2 names; nothing in the app reaches it.
package progress;

public interface ProgressListener {
    void onUpdate(Object state);
}

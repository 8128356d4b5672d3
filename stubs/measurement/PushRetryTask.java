// Stand-in: Google Analytics for Firebase (measurement) internal that app.receivers.MultiActionReceiver names; nothing in the app reaches it.
package measurement;

public class PushRetryTask implements Runnable {
    public PushRetryTask(Object owner, int kind) {
    }

    @Override
    public void run() {
    }
}

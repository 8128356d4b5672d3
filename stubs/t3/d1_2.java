// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** A task the service client runs once connected. */
public class d1_2 implements Runnable {
    public d1_2(o0_2.ServiceClient client, Object data, int kind) {
    }

    @Override
    public void run() {
    }
}

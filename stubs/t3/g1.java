// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** A task the scheduler runs for the service client. */
public class g1 implements Runnable {
    public g1(o0_2.ServiceClient client, int kind) {
    }

    @Override
    public void run() {
    }
}

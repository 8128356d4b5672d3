// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** A task holding the service client it works on. */
public class h1_2 {
    public o0_2.ServiceClient c;
}

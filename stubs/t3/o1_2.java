// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** A scheduled step of the session tracker. */
public class o1_2 {
    public void c() {
    }
}

// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** A task holding the component whose step it runs. */
public class a0_2 {
    public Component a;

    public static class Component {
        public void N() {
        }
    }
}

// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package B3;

/** A task holding the component it works on. */
public class c_2 {
    public Object c;
}

// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** The measurement flags. */
public class D_2 {
    public static Flag E;
    public static Flag N0;

    public static class Flag {
    }
}

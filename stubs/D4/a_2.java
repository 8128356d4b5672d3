// Stand-in: Sceneform internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package D4;

/** Thread checks. */
public class a_2 {
    public static void a() {
    }
}

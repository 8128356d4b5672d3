// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package t3;

/** The going-to-background task: a is the time, b the elapsed time, c.b the session manager. */
public class n1_2 {
    public long a;
    public long b;
    public Owner c;

    public static class Owner {
        public Object b;
    }
}

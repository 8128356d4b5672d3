// Stand-in: Google Play services base (play-services-base) internal that app.tasks.RunnableTask names; nothing in the app reaches it.
package O0;

/** A task holding the API connection it works on. */
public class q {
    public Object b;
}

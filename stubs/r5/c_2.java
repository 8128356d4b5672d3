// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 and app.work.MultiTypeHolder name; nothing in the app reaches it.
package r5;

/** Crashlytics' file store; d is the settings directory. */
public class c_2 {
    public Object d;
}

// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t5;

/** Crashlytics settings. */
public class a_2 {
}

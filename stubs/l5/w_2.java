// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package l5;

/** Gives the current time. */
public interface w_2 {
}

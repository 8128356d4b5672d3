// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t5;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns settings JSON into settings. */
public interface b_2 {
    a_2 f(l5.w_2 timeProvider, JSONObject json) throws JSONException;
}

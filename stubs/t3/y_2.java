// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

import org.json.JSONObject;

/** The settings transform of settings version 3. */
public class y_2 implements t5.b_2 {
    public y_2(int kind) {
    }

    @Override
    public t5.a_2 f(l5.w_2 timeProvider, JSONObject json) {
        return null;
    }
}

// Stand-in: Firebase Crashlytics internal that app.touch.Dispatcher2 names; nothing in the app reaches it.
package t3;

import org.json.JSONObject;

/** The default settings transform. */
public class A_2 implements t5.b_2 {
    public A_2(int kind) {
    }

    @Override
    public t5.a_2 f(l5.w_2 timeProvider, JSONObject json) {
        return null;
    }
}

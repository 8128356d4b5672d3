// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 and app.tasks.RunnableTask name; nothing in the app reaches it.
package t3;

import android.os.Bundle;

/** Logs events and sets user properties. */
public class P0_2 {
    public Object a_4;

    public void z(String origin, String name, Bundle params, boolean a, boolean b, long time) {
    }

    public void z() {
    }

    public void C(String origin, String name, Bundle params, long time) {
    }

    public void F(long time, Object value, String origin, String name) {
    }

    public void u() {
    }

    public void v() {
    }
}

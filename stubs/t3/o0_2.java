// Stand-in: Google Analytics for Firebase (play-services-measurement) internal that app.touch.Dispatcher2 and app.tasks.RunnableTask name; nothing in the app reaches it.
package t3;

import android.content.ComponentName;
import android.content.Context;

import com.google.android.gms.common.util.DefaultClock;

/** The measurement service's host, holding its components. */
public class o0_2 {
    public c0_2 e;
    public U_2 f;
    public DefaultClock k;
    public P0_2 m;

    /** Checks that a component is ready. */
    public static void j(c0_2 component) {
    }

    public static void k(P0_2 component) {
    }

    public static void l(U_2 component) {
    }

    public boolean d() {
        return false;
    }

    public P0_2 q() {
        return m;
    }

    public Context a;
    public Config d;
    public Scheduler g;
    public Utils i;
    public UploadScheduler u;

    public static void j(Utils component) {
    }

    public static void l(Scheduler component) {
    }

    public static void i(UploadScheduler component) {
    }

    /** The client of the measurement service. */
    public ServiceClient o() {
        return null;
    }

    /** Settings and flags; c is the app id. */
    public static class Config {
        public String c;

        public boolean I() {
            return false;
        }

        public boolean E(String packageName, D_2.Flag flag) {
            return false;
        }

        public long B(String packageName, D_2.Flag flag) {
            return 0L;
        }
    }

    /** Runs tasks on the measurement worker. */
    public static class Scheduler {
        public void D(Runnable task) {
        }
    }

    public static class Utils {
        public int a0() {
            return 0;
        }

        public boolean U(String packageName, String appId) {
            return false;
        }
    }

    /** Schedules the batch upload. */
    public static class UploadScheduler {
        public void y(long latency) {
        }
    }

    /** The measurement service client; a_4 is its host. */
    public static class ServiceClient {
        public Object a_4;

        public void u() {
        }

        public void v() {
        }

        public boolean B() {
            return false;
        }

        public Object K(boolean flag) {
            return null;
        }

        public void I(Runnable task) {
        }

        public void F(ComponentName name) {
        }
    }
}

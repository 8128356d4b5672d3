/*
 * Tracks connectivity in ResortApplication.running: losing the network clears the flag and
 * regaining it sets it. On regaining, if the app was previously marked offline and a current
 * activity exists, a DeferredTask is first posted to that activity's UI thread.
 */
package app.lifts;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;

import com.welriria.apis.DeferredTask;

public final class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    @Override
    public final void onAvailable(Network network) {
        Activity activity;
        // The old flag is read before it is set, so the task runs only on a change from offline to
        // online.
        if (!ResortApplication.running && (activity = ResortApplication.currentActivity) != null) {
            activity.runOnUiThread(new DeferredTask(4));
        }
        ResortApplication.running = true;
    }

    @Override
    public final void onLost(Network network) {
        ResortApplication.running = false;
    }
}

package app.callbacks;

import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnFailureListener;

import app.lifts.DriveSyncManager;
import app.lifts.ResortApplication;

/**
 * Listeners of MainActivity, by kind: 3 keeps the content clear of the system bars once the
 * window is drawn edge to edge (API 35); 4 logs a failed update check; 9 handles a failed Google
 * sign-in for Drive storage, which turns cloud storage off.
 */
public final class MultiListener implements OnApplyWindowInsetsListener, OnFailureListener {
    public final int kind;
    public final Object target;

    public MultiListener(int kind) {
        this(null, kind);
    }

    public MultiListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public final void onFailure(Exception e) {
        switch (kind) {
            case 4:
                Log.e("PlayCore", "Update check failed: " + e.getMessage());
                return;
            default:
                DriveSyncManager driveSyncManager = (DriveSyncManager) target;
                driveSyncManager.signingIn = false;
                ResortApplication.showWarnAlert("Unable to Sign In with Google", "Logs will be stored locally.");
                ResortApplication.setUseCloud(0);
        }
    }
}

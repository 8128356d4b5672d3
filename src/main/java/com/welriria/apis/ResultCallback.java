/*
 * Completes asynchronous requests for three screens and watches touches on a 3D map scene, with
 * mode choosing the case. Mode 0 reports a leaderboard post for a track log, 1 ends a groups
 * refresh, and any other mode ends a group-members refresh. For groups and group members the
 * refresh ends before the error check, so the indicator stops whether or not the request failed.
 */
package com.welriria.apis;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;

import app.callbacks.Callback2;
import app.lifts.ResortApplication;

public final class ResultCallback implements Callback2, Scene.OnTouchListener {
    public final Fragment target;
    public final int mode;

    public ResultCallback(Fragment target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Success shows a short toast; a failure shows the exception in an alert.
     */
    private void handleLogPosted(Exception e) {
        TrackDetailController controller = (TrackDetailController) this.target;
        if (e == null) {
            Toast.makeText(controller.pa, "Statistics Posted to Leaderboard", Toast.LENGTH_SHORT).show();
        } else {
            ResortApplication.showErrorAlert(e);
        }
    }

    private void handleGroupsRefreshed(Exception e) {
        GroupsController controller = (GroupsController) this.target;
        controller.endRefresh();
        if (e == null) {
            controller.dataUpdated();
        } else {
            ResortApplication.showErrorAlert(e);
        }
    }

    @Override
    public void onResult(Object obj, Exception exc) {
        switch (mode) {
            case 0:
                handleLogPosted(exc);
                break;
            case 1:
                handleGroupsRefreshed(exc);
                break;
            default:
                // Reached by mode 2 from GroupMembersViewController.startRefresh, and by any other
                // mode not listed above.
                TableFragment controller = (GroupMembersViewController) this.target;
                controller.endRefresh();
                if (exc == null) {
                    controller.dataUpdated();
                    return;
                }
                break;
        }
    }

    /**
     * Mode 3 serves the 3D map's scene: a tap (a finger lifted before the long-press time) shows or
     * hides the app bars, as a tap does on the 2D maps.
     */
    @Override
    public boolean onSceneTouched(HitTestResult hitTestResult, MotionEvent motionEvent) {
        // Every other mode returns false, so the scene goes on handling the touch.
        if (mode == 3 && motionEvent.getActionMasked() == MotionEvent.ACTION_UP
                && motionEvent.getEventTime() - motionEvent.getDownTime() < ViewConfiguration.getLongPressTimeout()) {
            ((MapFragment) this.target).activity.toggleBars();
            return true;
        }
        return false;
    }
}

/*
 * Part of the Sceneform UX stand-in: common base of the two-pointer gestures (pinch, twist, pan).
 * It follows the first two pointers down; either one going up ends the gesture.
 */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.math.Vector3;

abstract class TwoPointerGesture<T extends BaseGesture<T>> extends BaseGesture<T> {
    final int pointerId1;
    final int pointerId2;
    final Vector3 startPosition1;
    final Vector3 startPosition2;
    Vector3 position1;
    Vector3 position2;

    TwoPointerGesture(GesturePointersUtility gesturePointersUtility, MotionEvent motionEvent, int pointerId2) {
        super(gesturePointersUtility);
        pointerId1 = motionEvent.getPointerId(motionEvent.getActionIndex() == 0 ? 1 : 0);
        this.pointerId2 = pointerId2;
        startPosition1 = GesturePointersUtility.motionEventToPosition(motionEvent, pointerId1);
        startPosition2 = GesturePointersUtility.motionEventToPosition(motionEvent, pointerId2);
        position1 = new Vector3(startPosition1);
        position2 = new Vector3(startPosition2);
    }

    /** Reads both pointers; false (and the gesture ended) when one of them went up or was lost. */
    private boolean track(MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        int actionId = motionEvent.getPointerId(motionEvent.getActionIndex());
        if (action == MotionEvent.ACTION_CANCEL) {
            cancel();
            return false;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && (actionId == pointerId1 || actionId == pointerId2)) {
            if (hasStarted())
                complete();
            else
                cancel();
            return false;
        }
        if (motionEvent.findPointerIndex(pointerId1) < 0 || motionEvent.findPointerIndex(pointerId2) < 0)
            return false;
        position1 = GesturePointersUtility.motionEventToPosition(motionEvent, pointerId1);
        position2 = GesturePointersUtility.motionEventToPosition(motionEvent, pointerId2);
        return action == MotionEvent.ACTION_MOVE;
    }

    @Override
    protected final boolean canStart(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (gesturePointersUtility.isPointerIdRetained(pointerId1) || gesturePointersUtility.isPointerIdRetained(pointerId2)) {
            cancel();
            return false;
        }
        return track(motionEvent) && passedThreshold();
    }

    @Override
    protected void onStart(HitTestResult hitTestResult, MotionEvent motionEvent) {
        gesturePointersUtility.retainPointerId(pointerId1);
        gesturePointersUtility.retainPointerId(pointerId2);
        started();
    }

    @Override
    protected final boolean updateGesture(HitTestResult hitTestResult, MotionEvent motionEvent) {
        return track(motionEvent) && updated();
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onFinish() {
        gesturePointersUtility.releasePointerId(pointerId1);
        gesturePointersUtility.releasePointerId(pointerId2);
    }

    /** Whether the pointers have moved enough, since going down, to be this gesture. */
    abstract boolean passedThreshold();

    /** Called when the gesture starts, with the current positions. */
    abstract void started();

    /** Recomputes the gesture's values from the current positions; true when they changed. */
    abstract boolean updated();

    static Vector3 midpoint(Vector3 a, Vector3 b) {
        return Vector3.add(a, b).scaled(0.5f);
    }

    static float angleDegrees(Vector3 from, Vector3 to) {
        return (float) Math.toDegrees(Math.atan2(to.y - from.y, to.x - from.x));
    }

    /** Creates a gesture when a second pointer goes down while neither pointer is claimed. */
    static boolean isSecondPointerDown(GesturePointersUtility utility, MotionEvent motionEvent) {
        return motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && motionEvent.getPointerCount() == 2
                && !utility.isPointerIdRetained(motionEvent.getPointerId(0)) && !utility.isPointerIdRetained(motionEvent.getPointerId(1));
    }
}

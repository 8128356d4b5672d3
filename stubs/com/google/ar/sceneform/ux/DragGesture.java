/* Stand-in for Sceneform UX's DragGesture: one pointer moving; position and delta are in view pixels. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.math.Vector3;

public class DragGesture extends BaseGesture<DragGesture> {
    private final int pointerId;
    private final Vector3 startPosition;
    private final Vector3 position;
    private Vector3 delta = Vector3.zero();

    public DragGesture(GesturePointersUtility gesturePointersUtility, HitTestResult hitTestResult, MotionEvent motionEvent) {
        super(gesturePointersUtility);
        pointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        startPosition = GesturePointersUtility.motionEventToPosition(motionEvent, pointerId);
        position = new Vector3(startPosition);
        targetNode = hitTestResult.getNode();
    }

    public Vector3 getPosition() {
        return new Vector3(position);
    }

    public Vector3 getDelta() {
        return new Vector3(delta);
    }

    @Override
    protected boolean canStart(HitTestResult hitTestResult, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        // This stub cancels on any event with more than one pointer, where Sceneform's drag waits
        // and may still start if every other pointer is retained. It also ignores an ACTION_CANCEL
        // reported for another pointer id, which Sceneform cancels on.
        if (gesturePointersUtility.isPointerIdRetained(pointerId) || motionEvent.getPointerCount() > 1
                || ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && motionEvent.getPointerId(motionEvent.getActionIndex()) == pointerId)) {
            cancel();
            return false;
        }
        if (action != MotionEvent.ACTION_MOVE || motionEvent.findPointerIndex(pointerId) < 0)
            return false;
        Vector3 moved = Vector3.subtract(GesturePointersUtility.motionEventToPosition(motionEvent, pointerId), startPosition);
        return pixelsToInches(moved.length()) >= SLOP_INCHES;
    }

    @Override
    protected void onStart(HitTestResult hitTestResult, MotionEvent motionEvent) {
        gesturePointersUtility.retainPointerId(pointerId);
    }

    @Override
    protected boolean updateGesture(HitTestResult hitTestResult, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            cancel();
            return false;
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) && motionEvent.getPointerId(motionEvent.getActionIndex()) == pointerId) {
            complete();
            return false;
        }
        if (action != MotionEvent.ACTION_MOVE || motionEvent.findPointerIndex(pointerId) < 0)
            return false;
        Vector3 newPosition = GesturePointersUtility.motionEventToPosition(motionEvent, pointerId);
        delta = Vector3.subtract(newPosition, position);
        position.set(newPosition.x, newPosition.y, newPosition.z);
        return delta.length() > 0;
    }

    @Override
    protected void onCancel() {
    }

    @Override
    protected void onFinish() {
        gesturePointersUtility.releasePointerId(pointerId);
    }

    @Override
    protected DragGesture getSelf() {
        return this;
    }
}

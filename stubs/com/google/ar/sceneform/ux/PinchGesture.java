/* Stand-in for Sceneform UX's PinchGesture: two pointers moving apart or together; the gap is in view pixels. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.math.Vector3;

public class PinchGesture extends TwoPointerGesture<PinchGesture> {
    private float gap;
    private float gapDelta;

    public PinchGesture(GesturePointersUtility gesturePointersUtility, MotionEvent motionEvent, int pointerId2) {
        super(gesturePointersUtility, motionEvent, pointerId2);
        gap = Vector3.subtract(startPosition2, startPosition1).length();
    }

    public float getGapDeltaInches() {
        return pixelsToInches(gapDelta);
    }

    @Override
    boolean passedThreshold() {
        // Unlike Sceneform's PinchGesture, this ignores which way each pointer moves; only the
        // change in gap counts.
        float newGap = Vector3.subtract(position2, position1).length();
        return pixelsToInches(Math.abs(newGap - gap)) >= SLOP_INCHES;
    }

    @Override
    void started() {
        gap = Vector3.subtract(position2, position1).length();
    }

    @Override
    boolean updated() {
        float newGap = Vector3.subtract(position2, position1).length();
        gapDelta = newGap - gap;
        gap = newGap;
        return gapDelta != 0;
    }

    @Override
    protected PinchGesture getSelf() {
        return this;
    }
}

/* Stand-in for Sceneform UX's TwistGesture: two pointers turning about each other; the rotation is in degrees. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

public class TwistGesture extends TwoPointerGesture<TwistGesture> {
    private static final float SLOP_DEGREES = 5f;
    private float angle;
    private float deltaRotationDegrees;

    public TwistGesture(GesturePointersUtility gesturePointersUtility, MotionEvent motionEvent, int pointerId2) {
        super(gesturePointersUtility, motionEvent, pointerId2);
        angle = angleDegrees(startPosition1, startPosition2);
    }

    public float getDeltaRotationDegrees() {
        return deltaRotationDegrees;
    }

    private static float wrap(float degrees) {
        while (degrees > 180)
            degrees -= 360;
        while (degrees < -180)
            degrees += 360;
        return degrees;
    }

    @Override
    boolean passedThreshold() {
        return Math.abs(wrap(angleDegrees(position1, position2) - angle)) >= SLOP_DEGREES;
    }

    @Override
    void started() {
        angle = angleDegrees(position1, position2);
    }

    @Override
    boolean updated() {
        float newAngle = angleDegrees(position1, position2);
        deltaRotationDegrees = wrap(newAngle - angle);
        angle = newAngle;
        return deltaRotationDegrees != 0;
    }

    @Override
    protected TwistGesture getSelf() {
        return this;
    }
}

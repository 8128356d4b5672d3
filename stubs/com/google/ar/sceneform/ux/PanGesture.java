/*
 * Stand-in for the pan gesture of the app's kind-3 recognizer (not in stock Sceneform; shaped like
 * DragGesture): two pointers moving together. position is their midpoint and delta its last move,
 * in view pixels.
 */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.math.Vector3;

public class PanGesture extends TwoPointerGesture<PanGesture> {
    private Vector3 position;
    private Vector3 delta = Vector3.zero();

    public PanGesture(GesturePointersUtility gesturePointersUtility, MotionEvent motionEvent, int pointerId2) {
        super(gesturePointersUtility, motionEvent, pointerId2);
        position = midpoint(startPosition1, startPosition2);
    }

    public Vector3 getPosition() {
        return new Vector3(position);
    }

    public Vector3 getDelta() {
        return new Vector3(delta);
    }

    /** Both pointers have moved past the slop, in directions less than 90 degrees apart. */
    @Override
    boolean passedThreshold() {
        Vector3 move1 = Vector3.subtract(position1, startPosition1);
        Vector3 move2 = Vector3.subtract(position2, startPosition2);
        return pixelsToInches(move1.length()) >= SLOP_INCHES && pixelsToInches(move2.length()) >= SLOP_INCHES
                && move1.x * move2.x + move1.y * move2.y > 0;
    }

    @Override
    void started() {
        position = midpoint(position1, position2);
    }

    @Override
    boolean updated() {
        Vector3 newPosition = midpoint(position1, position2);
        delta = Vector3.subtract(newPosition, position);
        position = newPosition;
        return delta.length() > 0;
    }

    @Override
    protected PanGesture getSelf() {
        return this;
    }
}

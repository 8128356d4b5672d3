/* Stand-in for Sceneform UX's PinchGestureRecognizer: a pinch gesture when a second pointer goes down. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class PinchGestureRecognizer extends BaseGestureRecognizer<PinchGesture> {
    public PinchGestureRecognizer(GesturePointersUtility gesturePointersUtility) {
        super(gesturePointersUtility);
    }

    @Override
    protected void tryCreateGestures(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (TwoPointerGesture.isSecondPointerDown(gesturePointersUtility, motionEvent))
            gestures.add(new PinchGesture(gesturePointersUtility, motionEvent, motionEvent.getPointerId(motionEvent.getActionIndex())));
    }
}

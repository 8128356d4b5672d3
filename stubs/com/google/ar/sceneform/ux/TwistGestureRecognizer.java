/* Stand-in for Sceneform UX's TwistGestureRecognizer: a twist gesture when a second pointer goes down. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TwistGestureRecognizer extends BaseGestureRecognizer<TwistGesture> {
    public TwistGestureRecognizer(GesturePointersUtility gesturePointersUtility) {
        super(gesturePointersUtility);
    }

    @Override
    protected void tryCreateGestures(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (TwoPointerGesture.isSecondPointerDown(gesturePointersUtility, motionEvent))
            gestures.add(new TwistGesture(gesturePointersUtility, motionEvent, motionEvent.getPointerId(motionEvent.getActionIndex())));
    }
}

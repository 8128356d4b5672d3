/* Stand-in for the app's kind-3 (pan) gesture recognizer, shaped like Sceneform UX's recognizers: a pan gesture when a second pointer goes down. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class PanGestureRecognizer extends BaseGestureRecognizer<PanGesture> {
    public PanGestureRecognizer(GesturePointersUtility gesturePointersUtility) {
        super(gesturePointersUtility);
    }

    @Override
    protected void tryCreateGestures(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (TwoPointerGesture.isSecondPointerDown(gesturePointersUtility, motionEvent))
            gestures.add(new PanGesture(gesturePointersUtility, motionEvent, motionEvent.getPointerId(motionEvent.getActionIndex())));
    }
}

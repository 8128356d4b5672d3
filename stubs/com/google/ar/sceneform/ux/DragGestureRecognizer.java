/* Stand-in for Sceneform UX's DragGestureRecognizer: a drag gesture for each pointer that goes down. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class DragGestureRecognizer extends BaseGestureRecognizer<DragGesture> {
    public DragGestureRecognizer(GesturePointersUtility gesturePointersUtility) {
        super(gesturePointersUtility);
    }

    @Override
    protected void tryCreateGestures(HitTestResult hitTestResult, MotionEvent motionEvent) {
        int action = motionEvent.getActionMasked();
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN)
                && !gesturePointersUtility.isPointerIdRetained(motionEvent.getPointerId(motionEvent.getActionIndex())))
            gestures.add(new DragGesture(gesturePointersUtility, hitTestResult, motionEvent));
    }
}

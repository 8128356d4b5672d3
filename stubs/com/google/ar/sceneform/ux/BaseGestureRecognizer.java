/* Stand-in for Sceneform UX's BaseGestureRecognizer: makes gestures from touches, feeds them, and announces those that start. */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

import java.util.ArrayList;

public abstract class BaseGestureRecognizer<T extends BaseGesture<T>> {
    public interface OnGestureStartedListener<T extends BaseGesture<T>> {
        void onGestureStarted(T gesture);
    }

    protected final GesturePointersUtility gesturePointersUtility;
    protected final ArrayList<T> gestures = new ArrayList<>();
    private final ArrayList<OnGestureStartedListener<T>> gestureStartedListeners = new ArrayList<>();

    public BaseGestureRecognizer(GesturePointersUtility gesturePointersUtility) {
        this.gesturePointersUtility = gesturePointersUtility;
    }

    public void addOnGestureStartedListener(OnGestureStartedListener<T> listener) {
        if (!gestureStartedListeners.contains(listener))
            gestureStartedListeners.add(listener);
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        tryCreateGestures(hitTestResult, motionEvent);
        for (T gesture : new ArrayList<>(gestures)) {
            gesture.onTouch(hitTestResult, motionEvent);
            if (gesture.justStarted())
                for (OnGestureStartedListener<T> listener : new ArrayList<>(gestureStartedListeners))
                    listener.onGestureStarted(gesture);
            if (gesture.hasFinished())
                gestures.remove(gesture);
        }
    }

    protected abstract void tryCreateGestures(HitTestResult hitTestResult, MotionEvent motionEvent);
}

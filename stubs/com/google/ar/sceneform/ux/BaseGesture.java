/*
 * Stand-in for Sceneform UX's BaseGesture: a gesture made from the touches that follow its first
 * pointer going down. It starts once canStart() agrees, is updated while updateGesture() reports
 * change, and ends by complete() or cancel().
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;

import android.view.MotionEvent;

/**
 * Starting sends no onUpdated, though Sceneform's BaseGesture sends one as it starts; and
 * complete() runs onFinish() even for a gesture that never started, where Sceneform runs it only
 * once started.
 */
public abstract class BaseGesture<T extends BaseGesture<T>> {
    public interface OnGestureEventListener<T extends BaseGesture<T>> {
        void onUpdated(T gesture);

        void onFinished(T gesture);
    }

    /** Movement (inches) a pointer must make before a gesture starts. */
    static final float SLOP_INCHES = 0.1f;

    protected final GesturePointersUtility gesturePointersUtility;
    protected Node targetNode;
    private boolean hasStarted;
    private boolean justStarted;
    private boolean hasFinished;
    private OnGestureEventListener<T> eventListener;

    public BaseGesture(GesturePointersUtility gesturePointersUtility) {
        this.gesturePointersUtility = gesturePointersUtility;
    }

    public boolean hasStarted() {
        return hasStarted;
    }

    public boolean justStarted() {
        return justStarted;
    }

    public boolean hasFinished() {
        return hasFinished;
    }

    public Node getTargetNode() {
        return targetNode;
    }

    public float inchesToPixels(float inches) {
        return gesturePointersUtility.inchesToPixels(inches);
    }

    public float pixelsToInches(float pixels) {
        return gesturePointersUtility.pixelsToInches(pixels);
    }

    public void setGestureEventListener(OnGestureEventListener<T> listener) {
        eventListener = listener;
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        justStarted = false;
        if (hasFinished)
            return;
        if (!hasStarted) {
            if (canStart(hitTestResult, motionEvent)) {
                hasStarted = true;
                justStarted = true;
                onStart(hitTestResult, motionEvent);
            }
            return;
        }
        if (updateGesture(hitTestResult, motionEvent) && eventListener != null && !hasFinished)
            eventListener.onUpdated(getSelf());
    }

    public void cancel() {
        onCancel();
        complete();
    }

    protected void complete() {
        if (hasFinished)
            return;
        hasFinished = true;
        onFinish();
        if (hasStarted && eventListener != null)
            eventListener.onFinished(getSelf());
    }

    protected abstract boolean canStart(HitTestResult hitTestResult, MotionEvent motionEvent);

    protected abstract void onStart(HitTestResult hitTestResult, MotionEvent motionEvent);

    protected abstract boolean updateGesture(HitTestResult hitTestResult, MotionEvent motionEvent);

    protected abstract void onCancel();

    protected abstract void onFinish();

    protected abstract T getSelf();
}

/*
 * Stand-in for Sceneform UX's BaseTransformationController: takes over gestures of one recognizer
 * that canStartTransformation() accepts while enabled, and turns their updates and end into
 * onContinueTransformation()/onEndTransformation(). It hears its node join and leave a scene.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public abstract class BaseTransformationController<T extends BaseGesture<T>>
        implements BaseGestureRecognizer.OnGestureStartedListener<T>, BaseGesture.OnGestureEventListener<T>, Node.LifecycleListener {
    private final BaseTransformableNode transformableNode;
    private final BaseGestureRecognizer<T> gestureRecognizer;
    private T activeGesture;
    private boolean enabled = true;

    public BaseTransformationController(BaseTransformableNode transformableNode, BaseGestureRecognizer<T> gestureRecognizer) {
        this.transformableNode = transformableNode;
        this.gestureRecognizer = gestureRecognizer;
        // This stub listens to the recognizer from construction on, even while the node is in no
        // scene; Sceneform connects only while the node is active and the controller enabled.
        gestureRecognizer.addOnGestureStartedListener(this);
        transformableNode.addTransformationController(this);
    }

    public BaseTransformableNode getTransformableNode() {
        return transformableNode;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Only the flag changes here; Sceneform also cancels a gesture in progress when the
        // controller is disabled.
        this.enabled = enabled;
    }

    public boolean isTransforming() {
        return activeGesture != null;
    }

    @Override
    public void onGestureStarted(T gesture) {
        if (isTransforming() || !enabled || !canStartTransformation(gesture))
            return;
        activeGesture = gesture;
        gesture.setGestureEventListener(this);
    }

    @Override
    public void onUpdated(T gesture) {
        onContinueTransformation(gesture);
    }

    @Override
    public void onFinished(T gesture) {
        onEndTransformation(gesture);
        activeGesture = null;
    }

    @Override
    public void onActivated(Node node) {
    }

    @Override
    public void onDeactivated(Node node) {
    }

    protected abstract boolean canStartTransformation(T gesture);

    protected abstract void onContinueTransformation(T gesture);

    protected abstract void onEndTransformation(T gesture);
}

/* Stand-in for Sceneform UX's ScaleController: pinching scales the selected node within [minScale, maxScale]. */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.math.Vector3;

public class ScaleController extends BaseTransformationController<PinchGesture> {
    private float minScale = 0.75f;
    private float maxScale = 1.75f;
    private float sensitivity = 0.75f;
    private float elasticity = 0.15f;
    private float currentScale = 1f;

    public ScaleController(BaseTransformableNode transformableNode, PinchGestureRecognizer gestureRecognizer) {
        super(transformableNode, gestureRecognizer);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setElasticity(float elasticity) {
        this.elasticity = elasticity;
    }

    @Override
    protected boolean canStartTransformation(PinchGesture gesture) {
        return getTransformableNode().isSelected();
    }

    @Override
    protected void onContinueTransformation(PinchGesture gesture) {
        // Clamps hard and never reads elasticity; Sceneform's ScaleController lets the scale
        // stretch past the limits and eases it back.
        currentScale = Math.max(minScale, Math.min(maxScale, currentScale + gesture.getGapDeltaInches() * sensitivity));
        getTransformableNode().setLocalScale(new Vector3(currentScale, currentScale, currentScale));
    }

    @Override
    protected void onEndTransformation(PinchGesture gesture) {
    }
}

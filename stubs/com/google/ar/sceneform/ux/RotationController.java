/* Stand-in for Sceneform UX's RotationController: twisting turns the selected node about its up axis. */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;

public class RotationController extends BaseTransformationController<TwistGesture> {
    private float rotationRateDegrees = 2.5f;

    public RotationController(BaseTransformableNode transformableNode, TwistGestureRecognizer gestureRecognizer) {
        super(transformableNode, gestureRecognizer);
    }

    public void setRotationRateDegrees(float rotationRateDegrees) {
        this.rotationRateDegrees = rotationRateDegrees;
    }

    @Override
    protected boolean canStartTransformation(TwistGesture gesture) {
        return getTransformableNode().isSelected();
    }

    @Override
    protected void onContinueTransformation(TwistGesture gesture) {
        Quaternion delta = Quaternion.axisAngle(Vector3.up(), -gesture.getDeltaRotationDegrees() * rotationRateDegrees);
        getTransformableNode().setLocalRotation(Quaternion.multiply(getTransformableNode().getLocalRotation(), delta));
    }

    @Override
    protected void onEndTransformation(TwistGesture gesture) {
    }
}

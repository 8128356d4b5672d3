/*
 * Stand-in for Sceneform UX's TranslationController: moves a node along detected AR planes. The
 * stand-in scene has no AR session and no hit node, so no drag is ever taken over.
 */
package com.google.ar.sceneform.ux;

public class TranslationController extends BaseTransformationController<DragGesture> {
    public TranslationController(BaseTransformableNode transformableNode, DragGestureRecognizer gestureRecognizer) {
        super(transformableNode, gestureRecognizer);
    }

    @Override
    protected boolean canStartTransformation(DragGesture gesture) {
        return getTransformableNode().isSelected() && gesture.getTargetNode() == getTransformableNode();
    }

    @Override
    protected void onContinueTransformation(DragGesture gesture) {
    }

    @Override
    protected void onEndTransformation(DragGesture gesture) {
    }
}

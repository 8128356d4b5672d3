/* Stand-in for Sceneform UX's TransformableNode: a transformable node with translation, scale and rotation controllers. */
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    private final TranslationController translationController;
    private final ScaleController scaleController;
    /**
     * Unlike Sceneform's TransformableNode, which has getRotationController, this stub gives no
     * getter for this controller.
     */
    private final RotationController rotationController;

    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
        translationController = new TranslationController(this, transformationSystem.getDragRecognizer());
        scaleController = new ScaleController(this, transformationSystem.getPinchRecognizer());
        rotationController = new RotationController(this, transformationSystem.getTwistRecognizer());
    }

    public TranslationController getTranslationController() {
        return translationController;
    }

    public ScaleController getScaleController() {
        return scaleController;
    }
}

/*
 * Stand-in for Sceneform UX's TransformationSystem: the gesture recognizers fed by the scene's
 * touches (onTouch), and the one selected node.
 */
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

import java.util.ArrayList;

public class TransformationSystem {
    private final GesturePointersUtility gesturePointersUtility;
    private final DragGestureRecognizer dragRecognizer;
    private final PinchGestureRecognizer pinchRecognizer;
    private final TwistGestureRecognizer twistRecognizer;
    private final ArrayList<BaseGestureRecognizer<?>> recognizers = new ArrayList<>();
    /**
     * Set only by the constructor in this stub; Sceneform's TransformationSystem also has
     * setSelectionVisualizer to replace it, which this stub lacks.
     */
    private SelectionVisualizer selectionVisualizer;
    private BaseTransformableNode selectedNode;

    public TransformationSystem(DisplayMetrics displayMetrics, SelectionVisualizer selectionVisualizer) {
        this.selectionVisualizer = selectionVisualizer;
        gesturePointersUtility = new GesturePointersUtility(displayMetrics);
        dragRecognizer = new DragGestureRecognizer(gesturePointersUtility);
        addGestureRecognizer(dragRecognizer);
        pinchRecognizer = new PinchGestureRecognizer(gesturePointersUtility);
        addGestureRecognizer(pinchRecognizer);
        twistRecognizer = new TwistGestureRecognizer(gesturePointersUtility);
        addGestureRecognizer(twistRecognizer);
    }

    public GesturePointersUtility getGesturePointersUtility() {
        return gesturePointersUtility;
    }

    public DragGestureRecognizer getDragRecognizer() {
        return dragRecognizer;
    }

    public PinchGestureRecognizer getPinchRecognizer() {
        return pinchRecognizer;
    }

    public TwistGestureRecognizer getTwistRecognizer() {
        return twistRecognizer;
    }

    public void addGestureRecognizer(BaseGestureRecognizer<?> recognizer) {
        recognizers.add(recognizer);
    }

    public SelectionVisualizer getSelectionVisualizer() {
        return selectionVisualizer;
    }

    public BaseTransformableNode getSelectedNode() {
        return selectedNode;
    }

    /** False, and nothing changes, while the selected node is being transformed. */
    public boolean selectNode(BaseTransformableNode node) {
        if (selectedNode != null && selectedNode.isTransforming())
            return false;
        if (selectedNode != null)
            selectionVisualizer.removeSelectionVisual(selectedNode);
        selectedNode = node;
        if (node != null)
            selectionVisualizer.applySelectionVisual(node);
        return true;
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        for (BaseGestureRecognizer<?> recognizer : recognizers)
            recognizer.onTouch(hitTestResult, motionEvent);
    }
}

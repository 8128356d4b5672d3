/* Stand-in for Sceneform UX's BaseTransformableNode: a node moved by its transformation controllers and selectable in its system. */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

import java.util.ArrayList;

public abstract class BaseTransformableNode extends Node {
    private final TransformationSystem transformationSystem;
    private final ArrayList<BaseTransformationController<?>> controllers = new ArrayList<>();

    public BaseTransformableNode(TransformationSystem transformationSystem) {
        // Sceneform also selects the node when it is tapped; in this stub only a select() call
        // selects it.
        this.transformationSystem = transformationSystem;
    }

    public boolean isTransforming() {
        for (BaseTransformationController<?> controller : controllers)
            if (controller.isTransforming())
                return true;
        return false;
    }

    public boolean isSelected() {
        return transformationSystem.getSelectedNode() == this;
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }

    protected void addTransformationController(BaseTransformationController<?> controller) {
        controllers.add(controller);
        addLifecycleListener(controller);
    }
}

/* Stand-in for Sceneform UX's FootprintSelectionVisualizer: a footprint node hung under the selected node (nothing is drawn). */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class FootprintSelectionVisualizer implements SelectionVisualizer {
    private final Node footprintNode = new Node();

    @Override
    public void applySelectionVisual(BaseTransformableNode node) {
        footprintNode.setParent(node);
    }

    @Override
    public void removeSelectionVisual(BaseTransformableNode node) {
        if (footprintNode.getParent() == node)
            footprintNode.setParent(null);
    }
}

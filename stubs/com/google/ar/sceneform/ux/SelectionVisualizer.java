/* Stand-in for Sceneform UX's SelectionVisualizer: marks the selected node. */
package com.google.ar.sceneform.ux;

public interface SelectionVisualizer {
    void applySelectionVisual(BaseTransformableNode node);

    void removeSelectionVisual(BaseTransformableNode node);
}

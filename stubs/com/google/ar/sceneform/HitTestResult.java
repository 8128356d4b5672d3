/* Stand-in for Sceneform's HitTestResult: the stand-in scene draws nothing, so no touch hits a node and getNode() stays null. */
package com.google.ar.sceneform;

public class HitTestResult {
    private Node node;

    public Node getNode() {
        return node;
    }
}

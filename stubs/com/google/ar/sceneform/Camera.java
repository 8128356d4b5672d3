/* Stand-in for Sceneform's Camera: a node that also holds a projection matrix. */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Matrix;

public class Camera extends Node {
    private final Matrix projectionMatrix = new Matrix();

    public void setProjectionMatrix(Matrix matrix) {
        projectionMatrix.set(matrix.data);
    }
}

/* Stand-in for Sceneform's math.Matrix: a 4x4 column-major matrix held as 16 floats. */
package com.google.ar.sceneform.math;

public class Matrix {
    public final float[] data = new float[16];

    public Matrix() {
        data[0] = data[5] = data[10] = data[15] = 1;
    }

    public Matrix(float[] values) {
        set(values);
    }

    public void set(float[] values) {
        System.arraycopy(values, 0, data, 0, 16);
    }
}

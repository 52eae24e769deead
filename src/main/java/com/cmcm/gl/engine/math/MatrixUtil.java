package com.cmcm.gl.engine.math;

import android.opengl.Matrix;

import com.cmcm.gl.engine.types.Vector3;

/**
 * Operations on column-major 4x4 float matrices, whose y axis points up (the engine negates view
 * y values).
 */
public class MatrixUtil {

    public static void translate(float[] m, float x, float y, float z) {
        Matrix.translateM(m, 0, x, y, z);
    }

    public static void scale(float[] m, float x, float y, float z) {
        Matrix.scaleM(m, 0, x, y, z);
    }

    /**
     * Rotates m by the degrees about x, then y, then z. scratch holds 32 floats.
     */
    public static void rotate(float[] m, float[] scratch, Vector3 degrees) {
        rotate(m, scratch, degrees.x, 1, 0, 0);
        rotate(m, scratch, degrees.y, 0, 1, 0);
        rotate(m, scratch, degrees.z, 0, 0, 1);
    }

    private static void rotate(float[] m, float[] scratch, float degrees, float x, float y, float z) {
        if (degrees != 0) {
            Matrix.setRotateM(scratch, 0, degrees, x, y, z);
            Matrix.multiplyMM(scratch, 16, m, 0, scratch, 0);
            System.arraycopy(scratch, 16, m, 0, 16);
        }
    }

    /**
     * Sets out to the 2D part of m, with y flipped back to view coordinates.
     */
    public static void multiply(float[] m, android.graphics.Matrix out) {
        out.setValues(new float[]{
                m[0], -m[4], m[12],
                -m[1], m[5], -m[13],
                0, 0, 1});
    }

    /**
     * The reverse of multiply: the 2D matrix as a 4x4 matrix with the engine's y. Returns out.
     */
    public static float[] toArray(android.graphics.Matrix matrix, float[] out) {
        float[] v = new float[9];
        matrix.getValues(v);
        Matrix.setIdentityM(out, 0);
        out[0] = v[0];
        out[4] = -v[1];
        out[12] = v[2];
        out[1] = -v[3];
        out[5] = v[4];
        out[13] = -v[5];
        return out;
    }
}

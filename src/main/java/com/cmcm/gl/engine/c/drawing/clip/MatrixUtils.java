/*
 * Builds model matrices that draw rectangles as scaled layer quads. setupTransform copies a canvas
 * matrix into an op, translates it to the rect's top-left, scales the layer's size up to the rect,
 * and stores the op's scaled size. setRectMatrix does the same from identity against the default
 * layer. uploadMvpMatrix applies the view matrix and sends the result to the shader.
 */
package com.cmcm.gl.engine.c.drawing.clip;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.render.AlphaLayer;
import com.cmcm.gl.engine.recording.drawing.layer.Layers;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.shader.program.QuadShader;

public class MatrixUtils {
    /**
     * Scratch product shared by all calls to uploadMvpMatrix.
     */
    private static final float[] mvpMatrix = new float[16];

    public static void setupTransform(AlphaLayer alphaLayer, float[] matrix, int offset, DrawOp op, float l, float t, float r, float b) {
        op.layer = alphaLayer;
        // Copies the 16 floats starting at offset, so later changes to the canvas matrix do not
        // reach the op.
        System.arraycopy(matrix, offset, op.matrix, 0, 16);

        float w = r - l;
        float h = b - t;
        // Example: a 100 by 50 rect on a 10 by 10 layer gives a wScale of 10 and an hScale of 5.
        float wScale = w / alphaLayer.getWidth();
        float hScale = h / alphaLayer.getHeight();
        // Top is negated because this matrix space's y axis runs opposite to the canvas's downward
        // top.
        Matrix.translateM(op.matrix, 0, l, -t, 0.0f);
        Matrix.scaleM(op.matrix, 0, wScale, hScale, 1.0f);

        // Size uses only the diagonal x and y scale entries of the source matrix.
        op.width = w * matrix[offset];
        op.height = h * matrix[offset + 5];
    }

    public static void setRectMatrix(float[] matrix, float l, float t, float r, float b) {
        Matrix.setIdentityM(matrix, 0);
        float w = r - l;
        float h = b - t;
        float wScale = w / Layers.defaultLayer.getWidth();
        float hScale = h / Layers.defaultLayer.getHeight();
        Matrix.translateM(matrix, 0, l, -t, 0.0f);
        Matrix.scaleM(matrix, 0, wScale, hScale, 1.0f);
    }

    public static void setupTransform(float[] matrix, int offset, DrawOp op, float l, float t, float r, float b) {
        setupTransform(Layers.defaultLayer, matrix, offset, op, l, t, r, b);
    }

    public static void uploadMvpMatrix(float[] matrix, QuadShader shader) {
        Matrix.multiplyMM(mvpMatrix, 0, ViewMatrix.values, 0, matrix, 0);
        // The input array is overwritten with the MVP product before upload, so the caller's model
        // matrix is replaced.
        System.arraycopy(mvpMatrix, 0, matrix, 0, 16);
        GLES20.glUniformMatrix4fv(shader.muMVPMatrixHandle, 1, false, matrix, 0);
    }
}

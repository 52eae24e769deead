package com.cmcm.gl.engine.recording.ops;

import android.graphics.RectF;
import android.opengl.Matrix;

import com.cmcm.gl.engine.recording.drawing.layer.Layers;
import com.cmcm.gl.engine.render.AlphaLayer;

/**
 * A recorded draw: where it is placed (matrix, mapping the layer's quad), its size and alpha, and
 * the bounds it was clipped to.
 */
public class DrawOp {
    public float[] matrix = new float[16];
    public float width;
    public float height;
    public float alpha;
    public float baseAlpha;
    public boolean clipped;
    public RectF bounds = new RectF();
    public RectF unclippedBounds = new RectF();
    public AlphaLayer layer;

    protected DrawOp() {
        reset();
    }

    /**
     * Back to the state that obtain hands out.
     */
    protected void reset() {
        Matrix.setIdentityM(matrix, 0);
        width = 0;
        height = 0;
        alpha = 0;
        baseAlpha = 1;
        clipped = false;
        bounds.setEmpty();
        unclippedBounds.setEmpty();
        layer = Layers.defaultLayer;
    }

    /**
     * Gives the op back to its pool.
     */
    public void recycle() {
        reset();
    }
}

package com.cmcm.gl.engine.render;

import android.graphics.RectF;

import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.trace.RenderTracer;

/**
 * A clip rectangle and the parameters used to place it
 * relative to a parent clip.
 */
public class ClipBounds {
    /**
     * The actual bounding rectangle.
     */
    public RectF rect;

    /**
     * Translation offset taken from the model matrix.
     */
    public float[] offset;

    /**
     * The top-left position of the bounding rect.
     */
    public float[] position;

    /**
     * Whether the rect intersects the parent clip.
     */
    public boolean intersects;
    
    /**
     * Scale factor of the bounding rect on X axis relative
     * to the view matrix.
     */
    public float scaleX;
    
    /**
     * Scale factor of the bounding rect on Y axis relative
     * to the view matrix.
     */
    public float scaleY;

    public ClipBounds() {
        offset = new float[2];
        position = new float[2];
        rect = new RectF();
    }

    public void setRect(float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
    }

    /**
     * Update the scale from the model matrix of a {@link RenderProperties}
     * and shift the position by the given offset.
     */
    public void updateFromNode(float offX, float offY, RenderProperties node) {
        // Each scale is the node matrix diagonal over the view matrix diagonal, so a node at view
        // scale gives 1. The view values must be non-zero.
        scaleX = node.modelMatrix[0] / ViewMatrix.values[0];
        scaleY = node.modelMatrix[5] / ViewMatrix.values[5];

        position[0] += (offX * scaleX);
        position[1] -= (offY * scaleY);
    }
    
    /**
     * Perform an intersection with another bounding rect.
     */
    public void intersectWith(RectF rect) {
        this.rect.intersect(rect);
    }

    /**
     * Places the rect at the parent clip position plus this node's offset times the parent scale,
     * sized w by h times this node's scale, then clips it to the parent. E.g. parent at (10,20)
     * with scale 2, offset (5,5), w and h 100, node scale 1: rect (20,30)-(120,130).
     */
    public void layoutClip(RenderProperties node, RenderProperties parent, float w, float h) {
        if (parent != null) {
            scaleX = node.modelMatrix[0] / ViewMatrix.values[0];
            scaleY = node.modelMatrix[5] / ViewMatrix.values[5];

            final float x = parent.clip.position[0] + offset[0] * parent.clip.scaleX;
            final float y = parent.clip.position[1] + offset[1] * parent.clip.scaleY;

            rect.set(x,
                     y,
                     x + w * scaleX,
                     y + h * scaleY);

            position[0] = x;
            position[1] = y;
            // RectF.intersect returns false and leaves rect unchanged when there is no overlap, so
            // check intersects before using rect.
            intersects = rect.intersect(parent.clip.rect);
        } else {
            rect.set(0, 0, w, h);

            position[0] = 0;
            position[1] = 0;
            intersects = true;
        }
        RenderTracer.traceClipUpdate();
    }

    /**
     * Set the offset from the translation of the given matrix.
     */
    public void setOffset(float[] m) {
        // m[12] and m[13] hold the column-major translation. y is negated back, undoing the
        // negation applied in RenderProperties.setSize.
        offset[0] = m[12];
        offset[1] = -m[13];
    }

}

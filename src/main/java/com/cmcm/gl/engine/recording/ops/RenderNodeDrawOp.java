/*
 * Pooled draw op holding a child node plus a translation and scale; recycle zeroes these, resets
 * the base DrawOp and returns the op to the pool.
 */
package com.cmcm.gl.engine.recording.ops;

import com.cmcm.gl.engine.render.RenderNode;
import com.cmcm.gl.engine.util.SynchronizedPool;

/**
 * Draws a child node, or carries the canvas translation and scale recorded by
 * ClipOps.recordMatrix.
 */
public class RenderNodeDrawOp extends DrawOp {
    private static final SynchronizedPool<RenderNodeDrawOp> pool = new SynchronizedPool<>(64);

    public RenderNode node;
    public float translateX;
    public float translateY;
    public float scaleX;
    public float scaleY;

    public static RenderNodeDrawOp obtain() {
        RenderNodeDrawOp op = pool.acquire();
        return op != null ? op : new RenderNodeDrawOp();
    }

    @Override
    public void recycle() {
        // Cleared so a pooled op keeps no node reachable.
        node = null;
        translateX = 0;
        translateY = 0;
        // Zeroed rather than set to 1, so a reused op needs its scale set again.
        scaleX = 0;
        scaleY = 0;
        reset();
        pool.release(this);
    }
}

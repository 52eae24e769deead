/*
 * Draws a RenderNodeDrawOp by replaying its child node; update stores the op, then either render
 * overload replays the node, passing along the drawing node when there is one.
 */
package com.cmcm.gl.engine.c.drawing;

import com.cmcm.gl.engine.recording.handler.OpHandler;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.RenderNodeDrawOp;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderProperties;

/**
 * Replays the child node that ClipOps.recordClip recorded, under the drawing node.
 */
class RenderNodeHandler extends OpHandler {
    /**
     * Set by update before each render, as OpHandler.draw does, because one handler serves many
     * items.
     */
    private RenderNodeDrawOp op;

    @Override
    public void update(DrawOp op) {
        this.op = (RenderNodeDrawOp) op;
    }

    @Override
    public void render(int viewID, RenderLayer layer) {
        op.node.replay();
    }

    @Override
    public void render(int viewID, RenderLayer layer, RenderProperties node) {
        op.node.replay(node);
    }
}

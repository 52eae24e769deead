package com.cmcm.gl.engine.c.drawing;

import com.cmcm.gl.engine.recording.handler.OpHandler;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.RenderNodeDrawOp;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderProperties;

/**
 * Moves the drawing node's clip by the translation that ClipOps.recordMatrix recorded.
 */
class RenderHost extends OpHandler {
    private RenderNodeDrawOp op;

    @Override
    public void update(DrawOp op) {
        this.op = (RenderNodeDrawOp) op;
    }

    @Override
    public void render(int viewID, RenderLayer layer) {
        // Without a node there is no clip to move.
    }

    @Override
    public void render(int viewID, RenderLayer layer, RenderProperties node) {
        node.clip.updateFromNode(op.translateX, op.translateY, node);
    }
}

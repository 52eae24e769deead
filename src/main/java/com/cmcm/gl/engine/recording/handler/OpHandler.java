package com.cmcm.gl.engine.recording.handler;

import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderNode2;

/**
 * Draws the ops of one kind. One handler serves many items, so draw hands it each op first.
 */
public abstract class OpHandler {

    public abstract void update(DrawOp op);

    public abstract void render(int viewID, RenderLayer layer);

    public abstract void render(int viewID, RenderLayer layer, RenderNode2 node);

    public void draw(int viewID, DrawOp op, RenderNode2 node) {
        update(op);
        render(viewID, op.layer, node);
    }
}

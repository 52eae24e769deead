package com.cmcm.gl.engine.recording.handler;

import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderProperties;

/**
 * Draws the ops of one kind. One handler serves many items, so draw hands it each op first.
 */
public abstract class OpHandler {

    public abstract void update(DrawOp op);

    public abstract void render(int viewID, RenderLayer layer);

    public abstract void render(int viewID, RenderLayer layer, RenderProperties node);

    public void draw(int viewID, DrawOp op, RenderProperties node) {
        update(op);
        render(viewID, op.layer, node);
    }
}

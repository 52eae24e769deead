package com.cmcm.gl.engine.c.drawing;

import com.cmcm.gl.engine.recording.handler.OpHandler;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.RenderLayer;
import com.cmcm.gl.engine.render.RenderNode2;

/**
 * Handler attached to every image item that BitmapDrawer.drawImage records; one instance serves
 * all of them.
 */
class ImageOpHandler extends OpHandler {
    ImageOpHandler() {
    }

    @Override
    public void update(DrawOp updateItem) {
    }

    @Override
    public void render(int viewID, RenderLayer layer) {
    }

    @Override
    public void render(int viewID, RenderLayer layer, RenderNode2 renderNode2) {
    }
}

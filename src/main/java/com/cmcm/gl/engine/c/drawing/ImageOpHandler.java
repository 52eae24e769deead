/*
 * Replays recorded image ops. update stores the op to draw. The three-argument render then clips
 * the op against the node's properties, multiplies the node's model matrix by the op's matrix into
 * a reused scratch properties object, and draws the bitmap's texture at the size of the op's
 * layer.
 */
package com.cmcm.gl.engine.c.drawing;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c.drawing.clip.ClipUtils;
import com.cmcm.gl.engine.recording.handler.OpHandler;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.ImageOp;
import com.cmcm.gl.engine.render.DisplayList;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderProperties;

class ImageOpHandler extends OpHandler {
    /**
     * The op being drawn, and the node's matrix with the op's placement applied.
     */
    private ImageOp op;
    /**
     * A 1x1 scratch object that is reused on every render to avoid allocating per draw. Only its
     * modelMatrix is overwritten here.
     */
    private final RenderProperties placed = DisplayList.createLayerParams(1, 1);

    ImageOpHandler() {
    }

    @Override
    public void update(DrawOp updateItem) {
        this.op = (ImageOp) updateItem;
    }

    @Override
    public void render(int viewID, RenderLayer layer) {
    }

    @Override
    public void render(int viewID, RenderLayer layer, RenderProperties properties) {
        // A false result means the op is fully transparent or lies outside the clip, so nothing is
        // drawn.
        if (ClipUtils.applyClipBounds(op, properties)) {
            Matrix.multiplyMM(placed.modelMatrix, 0, properties.modelMatrix, 0, op.matrix, 0);
            TextureParams.draw(placed, op.image.getTextureId(), op.layer.getWidth(), op.layer.getHeight());
            // clipped is true only when a clip was applied for this op, so scissoring is switched
            // off here and does not leak into later draws.
            if (op.clipped) {
                GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
            }
        }
    }
}

package com.cmcm.gl.engine.c.drawing;

import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c.drawing.clip.ClipUtils;
import com.cmcm.gl.engine.c.drawing.clip.MatrixUtils;
import com.cmcm.gl.engine.recording.handler.OpHandler;
import com.cmcm.gl.engine.recording.list.DisplayListItem;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.recording.ops.ShapeDrawOp;
import com.cmcm.gl.engine.render.DisplayList;
import com.cmcm.gl.engine.render.GLSprite;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.render.RenderProperties;
import com.cmcm.gl.engine.texture.RoundRectTexture;
import com.cmcm.gl.view.GLES20RecordingCanvas;

/**
 * Draws a texture stretched in nine pieces: cut at xBounds and yBounds, the corner pieces keep
 * their size and the middle ones stretch to fill the rect.
 */
public class StretchDrawer {
    private static final PieceHandler handler = new PieceHandler();
    private static final int[] srcX = new int[4];
    private static final int[] srcY = new int[4];
    private static final float[] dstX = new float[4];
    private static final float[] dstY = new float[4];

    public static void draw(GLES20RecordingCanvas canvas, RoundRectTexture texture, int[] xBounds, int[] yBounds,
                            float x1, float y1, float x2, float y2, Paint paint) {
        cut(texture.getWidth(), xBounds, x1, x2, srcX, dstX);
        cut(texture.getHeight(), yBounds, y1, y2, srcY, dstY);
        GLES20RecordingCanvas.MatrixStack stack = canvas.getCanvasMatrix();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                ShapeDrawOp op = ShapeDrawOp.obtain();
                op.texture = texture;
                op.source.set(srcX[col], srcY[row], srcX[col + 1], srcY[row + 1]);
                MatrixUtils.setupTransform(stack.matrices, stack.offset, op, dstX[col], dstY[row], dstX[col + 1], dstY[row + 1]);
                op.expandBounds = true;
                op.baseAlpha = paint.getAlpha() / 255f;
                DisplayListItem item = DisplayListItem.obtain();
                item.op = op;
                item.handler = handler;
                canvas.addOp(item);
            }
        }
    }

    /**
     * The piece edges along one axis: bounds[0] to bounds[1] inclusive is the stretched middle.
     */
    private static void cut(int size, int[] bounds, float start, float end, int[] src, float[] dst) {
        src[0] = 0;
        src[1] = bounds[0];
        src[2] = bounds[1] + 1;
        src[3] = size;
        dst[0] = start;
        dst[1] = start + src[1];
        dst[2] = end - (size - src[2]);
        dst[3] = end;
    }

    /**
     * Clips each piece to the node and draws its region of the texture.
     */
    private static class PieceHandler extends OpHandler {
        private final RegionSprite sprite = new RegionSprite();
        private final RenderProperties placed = DisplayList.createLayerParams(1, 1);
        private ShapeDrawOp op;

        @Override
        public void update(DrawOp op) {
            this.op = (ShapeDrawOp) op;
        }

        @Override
        public void render(int viewID, RenderLayer layer) {
            // A piece is placed in a node, so there is nothing to draw without one.
        }

        @Override
        public void render(int viewID, RenderLayer layer, RenderProperties node) {
            if (ClipUtils.applyClipBounds(op, node)) {
                Matrix.multiplyMM(placed.modelMatrix, 0, node.modelMatrix, 0, op.matrix, 0);
                sprite.setSize(op.layer.getWidth(), op.layer.getHeight());
                sprite.setRegion(op.source, op.texture.getWidth(), op.texture.getHeight());
                sprite.textureId = op.texture.getTextureId();
                sprite.draw(placed);
                if (op.clipped) {
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                }
            }
        }
    }

    private static class RegionSprite extends GLSprite {
        /**
         * Maps the quad onto the region, in GLSprite's vertex order (t is 1 at the top).
         */
        void setRegion(Rect region, float width, float height) {
            float left = region.left / width;
            float right = region.right / width;
            float top = 1 - region.top / height;
            float bottom = 1 - region.bottom / height;
            texCoordBuffer.put(new float[]{left, top, left, bottom, right, top, right, top, left, bottom, right, bottom});
            texCoordBuffer.position(0);
        }
    }
}

/*
 * Appends two kinds of display-list items to a recording canvas: one holds the canvas matrix's
 * translation and scale, and the other holds a render node. Each kind has its own shared handler.
 */
package com.cmcm.gl.engine.c.drawing;

import android.graphics.Rect;

import com.cmcm.gl.engine.recording.list.DisplayListItem;
import com.cmcm.gl.engine.recording.ops.RenderNodeDrawOp;
import com.cmcm.gl.engine.render.RenderNode;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class ClipOps {
    private static RenderNodeHandler clipHandler = new RenderNodeHandler();
    private static RenderHost matrixHandler = new RenderHost();

    public ClipOps() {
    }

    public static void recordMatrix(GLES20RecordingCanvas canvas) {
        RenderNodeDrawOp op = RenderNodeDrawOp.obtain();
        // In the column-major 4x4 matrix, offset+12 and +13 hold the x and y translation, and
        // offset+0 and +5 hold the x and y scale. Rotation and skew terms are not copied into the
        // op.
        op.translateX = canvas.getCanvasMatrix().matrices[canvas.getCanvasMatrix().offset + 12];
        op.translateY = canvas.getCanvasMatrix().matrices[canvas.getCanvasMatrix().offset + 13];
        op.scaleX = canvas.getCanvasMatrix().matrices[canvas.getCanvasMatrix().offset];
        op.scaleY = canvas.getCanvasMatrix().matrices[canvas.getCanvasMatrix().offset + 5];
        DisplayListItem item = DisplayListItem.obtain();
        item.op = op;
        // All matrix items share this one handler, so any state they need must live in the op.
        item.handler = matrixHandler;
        canvas.addOp(item);
    }

    public static void recordClip(GLES20RecordingCanvas canvas, RenderNode renderNode, Rect rect, int clipMode) {
        RenderNodeDrawOp op = RenderNodeDrawOp.obtain();
        op.node = renderNode;
        DisplayListItem item = DisplayListItem.obtain();
        item.op = op;
        item.handler = clipHandler;
        canvas.addOp(item);
    }
}

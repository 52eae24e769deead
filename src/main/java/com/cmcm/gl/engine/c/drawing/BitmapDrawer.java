/*
 * Records an image draw by putting the bitmap in a pooled image op, wrapping that op in a pooled
 * display-list item bound to one shared handler, and appending the item to the canvas.
 */
package com.cmcm.gl.engine.c.drawing;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.recording.list.DisplayListItem;
import com.cmcm.gl.engine.recording.ops.ImageOp;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class BitmapDrawer {
    /**
     * Every image item points at this single handler, and each item brings its own op.
     */
    private static ImageOpHandler handler = new ImageOpHandler();

    public static void drawImage(GLES20RecordingCanvas canvas, GLBitmap texture) {
        ImageOp op = ImageOp.obtain();
        op.image = texture;
        DisplayListItem item = DisplayListItem.obtain();
        item.op = op;
        item.handler = handler;
        canvas.addOp(item);
    }
}

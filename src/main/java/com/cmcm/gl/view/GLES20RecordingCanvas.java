package com.cmcm.gl.view;

import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.Matrix;

import com.cmcm.gl.engine.c.drawing.BitmapDrawer;
import com.cmcm.gl.engine.c.drawing.clip.MatrixUtils;
import com.cmcm.gl.engine.recording.list.DisplayListItem;
import com.cmcm.gl.engine.recording.ops.ImageOp;
import com.cmcm.gl.engine.render.DisplayList;
import com.cmcm.gl.engine.render.RenderNode;
import com.cmcm.gl.engine.texture.TextTexture;
import com.cmcm.gl.engine.util.SynchronizedPool;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Records DisplayListItems for one RenderNode. Get one with obtain and give it back with recycle.
 */
public class GLES20RecordingCanvas extends HardwareCanvas {
    private static final SynchronizedPool<GLES20RecordingCanvas> pool = new SynchronizedPool<>(16);

    private final MatrixStack matrix = new MatrixStack();
    private RenderNode node;
    private ArrayList<DisplayListItem> items;
    private int width;
    private int height;

    /**
     * The canvas matrices, 16 floats a level in column-major order, y up; offset is the current
     * level's first float.
     */
    public static class MatrixStack {
        public float[] matrices = new float[16 * 8];
        public int offset;
    }

    private GLES20RecordingCanvas() {
    }

    public static GLES20RecordingCanvas obtain(RenderNode node) {
        GLES20RecordingCanvas canvas = pool.acquire();
        if (canvas == null) {
            canvas = new GLES20RecordingCanvas();
        }
        canvas.node = node;
        return canvas;
    }

    public void recycle() {
        node = null;
        items = null;
        pool.release(this);
    }

    public void setViewport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Starts a new recording at the identity matrix.
     */
    @Override
    public void onPreDraw(Rect dirty) {
        items = new ArrayList<>();
        matrix.offset = 0;
        Matrix.setIdentityM(matrix.matrices, 0);
    }

    /**
     * Ends the recording: saves left open are dropped.
     */
    public void onPostDraw() {
        matrix.offset = 0;
    }

    /**
     * Records the item. An image is placed at the current origin, at its own size.
     */
    public void addOp(DisplayListItem item) {
        if (item.op instanceof ImageOp) {
            ImageOp op = (ImageOp) item.op;
            MatrixUtils.setupTransform(matrix.matrices, matrix.offset, op, 0, 0, op.image.getWidth(), op.image.getHeight());
        }
        items.add(item);
    }

    public DisplayList finishRecording() {
        return new DisplayList(node, items, width, height, node.isUsingLayer());
    }

    public MatrixStack getCanvasMatrix() {
        return matrix;
    }

    public void save() {
        if (matrix.offset + 32 > matrix.matrices.length) {
            matrix.matrices = Arrays.copyOf(matrix.matrices, matrix.matrices.length * 2);
        }
        System.arraycopy(matrix.matrices, matrix.offset, matrix.matrices, matrix.offset + 16, 16);
        matrix.offset += 16;
    }

    public void restore() {
        if (matrix.offset > 0) {
            matrix.offset -= 16;
        }
    }

    public void translate(float dx, float dy) {
        Matrix.translateM(matrix.matrices, matrix.offset, dx, -dy, 0);
    }

    public void scale(float sx, float sy) {
        Matrix.scaleM(matrix.matrices, matrix.offset, sx, sy, 1);
    }

    /**
     * Records the text texture as an image at (x, y), with the paint's alpha (1 without a paint).
     */
    public void drawTextTexture(TextTexture texture, float x, float y, Paint paint) {
        save();
        translate(x, y);
        BitmapDrawer.drawImage(this, texture);
        restore();
        items.get(items.size() - 1).op.baseAlpha = paint == null ? 1 : paint.getAlpha() / 255f;
    }
}

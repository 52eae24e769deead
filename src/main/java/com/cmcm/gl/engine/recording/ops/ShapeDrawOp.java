package com.cmcm.gl.engine.recording.ops;

import android.graphics.Rect;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.util.SynchronizedPool;

/**
 * Draws the source region of a shape's texture. expandBounds pads its bounds by the screen
 * padding; skipClip draws it unclipped.
 */
public class ShapeDrawOp extends DrawOp {
    private static final SynchronizedPool<ShapeDrawOp> pool = new SynchronizedPool<>(64);

    public boolean expandBounds;
    public boolean skipClip;
    public GLBitmap texture;
    public Rect source = new Rect();

    public static ShapeDrawOp obtain() {
        ShapeDrawOp op = pool.acquire();
        return op != null ? op : new ShapeDrawOp();
    }

    @Override
    public void recycle() {
        expandBounds = false;
        skipClip = false;
        texture = null;
        reset();
        pool.release(this);
    }
}

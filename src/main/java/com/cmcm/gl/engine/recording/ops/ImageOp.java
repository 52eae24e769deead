/*
 * Pooled draw op that carries an image; obtain reuses a pooled op or makes a new one.
 */
package com.cmcm.gl.engine.recording.ops;

import com.cmcm.gl.bitmap.GLBitmap;
import com.cmcm.gl.engine.util.SynchronizedPool;

/**
 * Draws an image.
 */
public class ImageOp extends DrawOp {
    private static final SynchronizedPool<ImageOp> pool = new SynchronizedPool<>(64);

    public GLBitmap image;

    public static ImageOp obtain() {
        ImageOp op = pool.acquire();
        return op != null ? op : new ImageOp();
    }

    @Override
    public void recycle() {
        // Cleared so a pooled op holds no bitmap.
        image = null;
        reset();
        pool.release(this);
    }
}

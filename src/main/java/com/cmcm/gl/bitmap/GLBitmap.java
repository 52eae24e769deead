package com.cmcm.gl.bitmap;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.cache.TextureCache;

/**
 * An android Bitmap to draw with GL.
 */
public class GLBitmap {
    protected final Bitmap bitmap;

    public GLBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /**
     * The bitmap's texture, uploaded on first use. GL thread only.
     */
    public int getTextureId() {
        return TextureCache.get(bitmap).getId();
    }
}

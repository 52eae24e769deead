package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;

import com.cmcm.gl.bitmap.GLBitmap;

/**
 * A rendered line of text. offsetY is the baseline's distance from the top of the bitmap.
 */
public class TextTexture extends GLBitmap {
    public int offsetX;
    public int offsetY;
    /**
     * True when the paint's colour is already in the bitmap.
     */
    public boolean prePainted;

    public TextTexture(Bitmap bitmap) {
        super(bitmap);
    }
}

/*
 * Turns a texture's draw events into calls on a bitmap-cache listener. onDraw reads a
 * width-by-height block from the bottom-left of the current framebuffer, in the listener's
 * preferred config, and hands over the result, which is null if memory ran out. onDrawEnd recycles
 * the texture before reporting the end.
 */
package com.cmcm.gl.engine.util;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.render.DrawCallback;
import com.cmcm.gl.engine.texture.TextureResource;
import com.cmcm.gl.view.GLView;

final class BitmapCacheCallback extends DrawCallback {
    final TextureResource texture;
    final GLView.OnBuildBitmapCacheListener listener;

    BitmapCacheCallback(GLView.OnBuildBitmapCacheListener listener, TextureResource texture) {
        this.listener = listener;
        this.texture = texture;
    }

    @Override
    public void onDraw(int width, int height) {
        Bitmap bitmap = GLBitmapCapture.readBitmap(0, 0, width, height, this.listener.getPreferredConfig());
        this.listener.onBuildBitmap(bitmap);
    }

    @Override
    public void onDrawStart(int width, int height) {
        this.listener.onBuildBitmapStart();
    }

    @Override
    public void onDrawEnd(int width, int height) {
        this.texture.recycle();
        this.listener.onBuildBitmapEnd();
    }
}

/*
 * Copies pixels out of the current framebuffer into a Bitmap, and sets up bitmap caching for a
 * view through BitmapCacheCallback.
 */
package com.cmcm.gl.engine.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cmcm.gl.engine.texture.TextureResource;
import com.cmcm.gl.view.GLView;

import java.nio.IntBuffer;

public class GLBitmapCapture {

    public static Bitmap readBitmap(int x, int y, int w, int h, Bitmap.Config config) {
        Bitmap bitmap = null;
        int pixelCount = w*h;
        try {
            // An OutOfMemoryError while allocating the buffer, the array or the bitmap makes the
            // method return null.
            IntBuffer pixelBuffer = IntBuffer.allocate(pixelCount);
            pixelBuffer.position(0);
            GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
            int pixelArray[] = new int[pixelCount];
            pixelBuffer.get(pixelArray);
            // flip vertically and swap the red and blue channels
            for (int j = 0; j < ((int) Math.ceil(h/2.0f)); j++) {
                for (int i = 0; i < w; i++) {
                    int top = j*w + i;
                    int tmp = (pixelArray[top] & 0xff00ff00)
                            | ((pixelArray[top] & 0x000000ff) << 16)
                            | ((pixelArray[top] & 0x00ff0000) >> 16);
                    int bottom = (h - j - 1)*w+i;
                    pixelArray[top] = (pixelArray[bottom] & 0xff00ff00)
                            | ((pixelArray[bottom] & 0x000000ff) << 16)
                            | ((pixelArray[bottom] & 0x00ff0000) >> 16);
                    pixelArray[bottom] = tmp;
                }
            }
            bitmap = Bitmap.createBitmap(pixelArray, w, h, config);
        } catch (OutOfMemoryError ex) {
            // ignore
        }
        return bitmap;
    }



    public static void buildBitmapCache(GLView view, GLView.OnBuildBitmapCacheListener listener) {
        // The resource gets the callback as its parent, and then the view's properties are
        // invalidated.
        TextureResource resource = view.buildDrawingTexture();
        resource.setParent(new BitmapCacheCallback(listener, resource));
        view.invalidateViewProperty();
    }
}

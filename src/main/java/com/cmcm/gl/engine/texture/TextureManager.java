/*
 * Creates, fills and deletes OpenGL ES 2.0 textures and keeps static tallies of live texture
 * count, estimated bytes and off-thread release attempts. Empty textures come from createGlTexture
 * via createTexture or allocTexture. Bitmap-backed textures go through loadBitmapRecycling, which
 * chooses between a fresh upload with uploadBitmap and an in-place uploadSubBitmap. Deletion
 * happens only in releaseTexture on the GL thread, so other threads hand textures to
 * queueForRecycle and releasePending drains that list later. The GL calls need a current context
 * on the calling thread.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.cmcm.gl.log.Logger;
import com.cmcm.gl.engine.cache.CircleCache;
import com.cmcm.gl.engine.cache.LineCache;
import com.cmcm.gl.engine.cache.TextureCache;
import com.cmcm.gl.engine.state.GLStateManager;
import com.cmcm.gl.engine.core.GLThread;
import com.cmcm.gl.engine.debug.gles.GLErrorChecker;
import com.cmcm.gl.engine.model.Texture;
import com.cmcm.gl.engine.util.MemoryUtils;

import java.util.ArrayList;

public class TextureManager {
    /**
     * Number of textures created here and not yet released; each creation path increments it and
     * only releaseTexture decrements it.
     */
    private static int textureCount;
    /**
     * Counts releaseTexture calls made off the GL thread, which delete nothing; reported by
     * debugInfo.
     */
    private static int errorCount;
    /**
     * Estimated bytes at four per pixel whatever the real format, e.g. a 256x128 texture adds
     * 131072.
     */
    private static int memoryUsage;
    /**
     * Textures awaiting deletion, guarded by their own monitor so queueForRecycle and
     * releasePending can run on different threads.
     */
    private static ArrayList<Texture> pendingRecycle;
    private static final GcHelper gcHelper;

    public static float getMemoryMb() {
        return MemoryUtils.bytesToMegabytes(memoryUsage);
    }

    /**
     * Uses linear filtering and no mipmaps.
     */
    public static int createTexture(int width, int height, int textureType, boolean mipmap) {
        return createTextureWithParams(width, height, textureType, mipmap, true);
    }

    /**
     * Counts the texture and its estimated memory once the GL object exists; the tallies only go
     * down when the same id and size reach releaseTexture through a Texture.
     */
    public static int createTextureWithParams(int width, int height, int textureType, boolean mipmap, boolean pixelLerp) {
        int id = createGlTexture(width, height, textureType, mipmap, pixelLerp);
        textureCount++;
        addMemoryUsage(id, width, height);
        return id;
    }

    /**
     * Generates and binds a new texture name, uploads the bitmap as level 0, applies the filter
     * and wrap modes stored on target, and builds mipmaps if target asks. Leaves GL_TEXTURE_2D
     * unbound and does not touch the counters, which callers update.
     */
    private static int uploadBitmap(Bitmap bitmap, Texture target) {
        int[] textures = new int[1];
        GLErrorChecker.checkError("TextureManager");
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        GLErrorChecker.checkError("TextureManager");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLErrorChecker.checkError("TextureManager");
        try {
            // RGB_565 bitmaps are uploaded with an explicit GL_RGB565 internal format; every other
            // config uses the format GLUtils derives from the bitmap.
            if (bitmap.getConfig() == null || bitmap.getConfig() != Config.RGB_565) {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            } else {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB565, bitmap, 0);
            }
            GLErrorChecker.checkError("TextureManager");
        } catch (Exception e) {
            // Fall back to an ARGB_8888 copy when the bitmap format cannot be uploaded directly.
            Bitmap convertBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            new Canvas(convertBitmap).drawBitmap(bitmap, 0.0f, 0.0f, null);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, convertBitmap, 0);
            // The copy is only needed for the upload, so it is recycled at once.
            convertBitmap.recycle();
            GLErrorChecker.checkError("TextureManager");
        }
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, target.getMinFilter());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, target.getMagFilter());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, target.getWrapS());
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, target.getWrapT());
        // Runs after level 0 exists, because glGenerateMipmap derives the smaller levels from it.
        if (target.needsMipmap()) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLErrorChecker.checkError("TextureManager");
        return textureId;
    }

    /**
     * Returns a Texture wrapping a new empty RGBA texture that is already counted in textureCount
     * and memoryUsage.
     */
    public static Texture allocTexture(int w, int h) {
        int textureId = allocTextureId(w, h);
        Texture t = new Texture(textureId);
        t.setSize(w, h);
        return t;
    }

    public static void releasePending() {
        synchronized (pendingRecycle) {
            // Each texture is removed before its release, so a call off the GL thread still
            // empties the list while only raising errorCount.
            while (!pendingRecycle.isEmpty()) {
                Texture texture = pendingRecycle.remove(0);
                Logger.debug("TextureManager", "========TextureManager GC=======:" + texture.getId() + " w:" + texture.getWidth() + "  h:" + texture.getHeight());
                releaseTexture(texture);
            }
        }
    }

    private static void deleteGlTexture(int id) {
        GLErrorChecker.checkError("TextureManager");
        GLES20.glDeleteTextures(1, new int[]{id}, 0);
        GLErrorChecker.checkError("TextureManager");
    }

    private static void addMemoryUsage(int id, int w, int h) {
        memoryUsage += (w * h) * 4;
    }

    /**
     * Writes into existing storage. The source placed at the offset must fit inside the texture.
     * isTexture feeds only the error messages.
     */
    public static void uploadSubBitmap(int id, Bitmap source, int offsetX, int offsetY) {
        GLErrorChecker.checkError("TextureManager");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        boolean isTexture = GLES20.glIsTexture(id);
        GLErrorChecker.checkError("TextureManager");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
        GLErrorChecker.checkError("TextureManager");
        try {
            // texSubImage2D replaces pixels without reallocating, so the id and the memory tally
            // stay the same.
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, offsetX, offsetY, source);
            GLErrorChecker.checkError("TextureManager");
        } catch (Exception e) {
            // Same ARGB_8888 fallback as uploadBitmap; the following error check adds the id
            // result and the bitmap details.
            Bitmap convertBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
            new Canvas(convertBitmap).drawBitmap(source, 0.0f, 0.0f, null);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, offsetX, offsetY, convertBitmap);
            convertBitmap.recycle();
            if (source != null) {
                if (source.getConfig() == null) {
                    GLErrorChecker.checkError("TextureManager glId:" + isTexture + "Bitmap format is null , width:" + source.getWidth() + "   height:" + source.getHeight());
                } else {
                    GLErrorChecker.checkError("TextureManager glId:" + isTexture + "Bitmap format :" + source.getConfig()
                            .toString() + "   width:" + source.getWidth() + "   height:" + source.getHeight());
                }
            } else {
                GLErrorChecker.checkError("TextureManager glId:" + isTexture + "Bitmap is null");
            }
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public static void releaseTexture(Texture t) {
        // GL objects can only be deleted on the GL thread; other callers are only counted.
        if (GLThread.glThreadId == Thread.currentThread()
                .getId()) {
            // Id 0 means never created or already released, so nothing is deleted or uncounted
            // twice.
            if (t.getId() != 0) {
                textureCount--;
                removeMemoryUsage(t.getId(), t.getWidth(), t.getHeight());
                deleteGlTexture(t.getId());
                // Resetting id and size makes a repeated release a no-op and lets
                // loadBitmapRecycling treat the texture as new.
                t.setId(0);
                t.setSize(0, 0);
                return;
            }
            return;
        }
        errorCount++;
    }

    public static void loadBitmap(Texture t, Bitmap bmp) {
        loadBitmapRecycling(t, bmp, false);
    }

    /**
     * A null or recycled bitmap is ignored completely. With no id, a new texture is made. Same size
     * updates in place and keeps the id. Otherwise the texture is released and re-uploaded under a
     * new id.
     */
    public static void loadBitmapRecycling(Texture t, Bitmap bmp, boolean isNeedRecycle) {
        // A null t still lets the bitmap be recycled and the state be flushed.
        if (bmp != null && !bmp.isRecycled()) {
            if (t != null) {
                if (t.getId() == 0) {
                    t.setId(uploadBitmap(bmp, t));
                    t.setSize(bmp.getWidth(), bmp.getHeight());
                    textureCount++;
                    addMemoryUsage(t.getId(), t.getWidth(), t.getHeight());
                } else if (t.getWidth() == bmp.getWidth() && t.getHeight() == bmp.getHeight()) {
                    uploadSubBitmap(t.getId(), bmp, 0, 0);
                } else {
                    if (t.getId() != 0) {
                        releaseTexture(t);
                    }
                    t.setId(uploadBitmap(bmp, t));
                    t.setSize(bmp.getWidth(), bmp.getHeight());
                    textureCount++;
                    addMemoryUsage(t.getId(), t.getWidth(), t.getHeight());
                }
                // In every branch the size ends up equal to the bitmap.
                t.setSize(bmp.getWidth(), bmp.getHeight());
            }
            // Recycling waits until the pixels are in GL, since the upload reads them.
            if (isNeedRecycle) {
                bmp.recycle();
            }
            GLStateManager.flush();
        }
    }

    public static String debugInfo() {
        // Builds a multi-line report from this class's tallies, the sizes of the text, circle,
        // round-rect, line and texture caches, and TextureStats.
        return "--texture--\n" + "  count:" + getTextureCount() + "  memory:" + getMemoryMb() + "   error:" + errorCount + " \n" + "  cache text:" + TextTextureCache.size() + "  circle:" + CircleCache.size() + "  rect:" + RoundRectTextureCache.size() + "  line:" + LineCache.size() + "  texture:" + TextureCache.size() + " \n" + TextureStats.debugInfo();
    }

    public static int getTextureCount() {
        return textureCount;
    }

    public static int allocTextureId(int w, int h) {
        return createTexture(w, h, GLES20.GL_RGBA, false);
    }

    /**
     * Allocates level-0 storage of width x height with null data, so its contents stay undefined
     * until something is drawn or uploaded. Mipmap textures get trilinear minification and linear
     * magnification; otherwise pixelLerp picks GL_LINEAR or GL_NEAREST for both filters. Both wrap
     * modes clamp to edge, and the counters are left alone.
     */
    public static int createGlTexture(int width, int height, int textureType, boolean isMipMap, boolean pixelLerp) {
        GLErrorChecker.checkError("TextureManager");
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLErrorChecker.checkError("TextureManager");
        int textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLErrorChecker.checkError("TextureManager");
        int filter;
        if (isMipMap) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLErrorChecker.checkError("TextureManager");
        } else {
            filter = pixelLerp ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLErrorChecker.checkError("TextureManager");
        }
        // textureType is passed as both internalformat and format, which GLES 2.0 requires to
        // match.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, textureType, width, height, 0, textureType, GLES20.GL_UNSIGNED_BYTE, null);
        GLErrorChecker.checkError("TextureManager");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLErrorChecker.checkError("TextureManager");
        return textureId;
    }

    private static void removeMemoryUsage(int id, int w, int h) {
        memoryUsage -= (w * h) * 4;
    }

    /**
     * Only queues the texture; deletion waits for releasePending.
     */
    public static void queueForRecycle(Texture t) {
        synchronized (pendingRecycle) {
            pendingRecycle.add(t);
        }
    }

    static {
        // Runs once at class load, so the queue exists before any synchronized block locks on it.
        textureCount = 0;
        errorCount = 0;
        memoryUsage = 0;
        pendingRecycle = new ArrayList<>();
        gcHelper = new GcHelper();
    }
}

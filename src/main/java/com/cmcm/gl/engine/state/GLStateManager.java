package com.cmcm.gl.engine.state;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c.drawing.TextureParams;

import java.util.HashMap;

/**
 * Remembers the parameters applied to each texture, so they are set again only when they change.
 */
public class GLStateManager {
    private static final HashMap<Integer, TextureParams> applied = new HashMap<>();

    /**
     * Applies the params to the bound texture unless they are the ones last applied to it.
     */
    public static void trackTexture(TextureParams params, int textureId, int width, int height) {
        if (applied.get(textureId) != params) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, params.wrapS);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, params.wrapT);
            applied.put(textureId, params);
        }
    }

    /**
     * Forgets what was applied, e.g. after textures were uploaded anew.
     */
    public static void flush() {
        applied.clear();
    }
}

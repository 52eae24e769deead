package com.cmcm.gl.engine.cache;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.model.Texture;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.texture.WeakEntryMap;

/**
 * The textures of bitmaps, each uploaded once; a bitmap that is collected drops out.
 */
public class TextureCache {
    private static final WeakEntryMap<Bitmap, Texture> textures = new WeakEntryMap<>();

    /**
     * The bitmap's texture, uploaded on first use. GL thread only.
     */
    public static synchronized Texture get(Bitmap bitmap) {
        Texture texture = textures.get(bitmap);
        if (texture == null) {
            texture = new Texture(0);
            TextureManager.loadBitmap(texture, bitmap);
            textures.put(bitmap, texture);
        }
        return texture;
    }

    public static synchronized int size() {
        return textures.size();
    }
}

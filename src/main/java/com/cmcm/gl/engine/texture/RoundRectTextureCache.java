/*
 * Builds a RoundRectTexture on the first request for a given set of radii and paint colour, style
 * and stroke width, then returns that same instance for later requests. Entries are never removed.
 * Both methods synchronize on the class, so threads share one map.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Paint;

import java.util.HashMap;

/**
 * Round rect textures, cached by radii, colour, style and stroke width.
 */
public class RoundRectTextureCache {
    private static final HashMap<String, RoundRectTexture> cache = new HashMap<>();

    public static synchronized RoundRectTexture get(float rX, float rY, Paint paint) {
        // The key joins the five values with commas, so paints that differ in anything else still
        // share a texture.
        String key = rX + "," + rY + "," + paint.getColor() + "," + paint.getStyle() + "," + paint.getStrokeWidth();
        RoundRectTexture texture = cache.get(key);
        if (texture == null) {
            texture = new RoundRectTexture(rX, rY, paint);
            cache.put(key, texture);
        }
        return texture;
    }

    public static synchronized int size() {
        return cache.size();
    }
}

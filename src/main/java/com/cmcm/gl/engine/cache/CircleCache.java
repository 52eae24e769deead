/*
 * Static, process-wide map of circle textures keyed by string; only its entry count is read here.
 */
package com.cmcm.gl.engine.cache;

import com.cmcm.gl.bitmap.GLBitmap;

import java.util.HashMap;

/**
 * Cached circle textures.
 */
public class CircleCache {
    private static final HashMap<String, GLBitmap> cache = new HashMap<>();

    public static int size() {
        return cache.size();
    }
}

/*
 * Static, process-wide map of line textures keyed by string; only its entry count is read here.
 */
package com.cmcm.gl.engine.cache;

import com.cmcm.gl.bitmap.GLBitmap;

import java.util.HashMap;

/**
 * Cached line textures.
 */
public class LineCache {
    private static final HashMap<String, GLBitmap> cache = new HashMap<>();

    public static int size() {
        return cache.size();
    }
}

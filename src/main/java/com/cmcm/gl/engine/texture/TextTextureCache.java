/*
 * Renders each distinct text and paint combination once into a bitmap and keeps the resulting
 * TextTexture in a static map for reuse. Entries are never removed. get synchronizes on the class.
 */
package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cmcm.gl.view.GLES20RecordingCanvas;

import java.util.HashMap;

/**
 * Text rendered into bitmaps, cached by text, size, colour and typeface.
 */
public class TextTextureCache {
    private static final HashMap<String, TextTexture> cache = new HashMap<>();

    /**
     * Returns null when the text measures 0 wide.
     */
    public static synchronized TextTexture get(String text, Paint paint, GLES20RecordingCanvas canvas) {
        // Alignment is not in the key, so paints that differ only in alignment share an entry.
        // That holds up because the bitmap is always drawn left aligned.
        String key = text + '\0' + paint.getTextSize() + '\0' + paint.getColor() + '\0' + paint.getTypeface();
        TextTexture texture = cache.get(key);
        if (texture == null) {
            // Drawn left aligned: TextDrawer places the texture for the paint's alignment.
            Paint textPaint = new Paint(paint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            // The width is rounded up so the last glyph is not cut. A zero width returns null
            // without caching, so the text is measured again on the next call.
            int width = (int) Math.ceil(textPaint.measureText(text));
            if (width == 0) {
                return null;
            }
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // ascent is negative, so its negation is the baseline's distance below the top. For
            // example, ascent -11.2 and descent 2.9 give baseline 12 and height 15. The height is
            // kept at least 1.
            int baseline = (int) Math.ceil(-metrics.ascent);
            int height = Math.max(1, baseline + (int) Math.ceil(metrics.descent));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 0, baseline, textPaint);
            texture = new TextTexture(bitmap);
            texture.offsetY = baseline;
            texture.prePainted = true;
            cache.put(key, texture);
        }
        return texture;
    }

    public static synchronized int size() {
        return cache.size();
    }
}

/*
 * Draws a rounded rectangle. It fetches a cached texture for the radii and paint, then stretches
 * that texture over the target rectangle around its two centre pixels in each direction.
 */
package com.cmcm.gl.engine.c.drawing;

import android.graphics.Paint;

import com.cmcm.gl.engine.texture.RoundRectTexture;
import com.cmcm.gl.engine.texture.RoundRectTextureCache;
import com.cmcm.gl.view.GLES20RecordingCanvas;

public class RoundRectDrawer {
    /**
     * Shared scratch arrays that are overwritten on every call before StretchDrawer reads them.
     */
    private static int[] xBounds = new int[2];
    private static int[] yBounds = new int[2];
    public static String label = "AssistRoundRect";

    public static void drawRoundRect(GLES20RecordingCanvas canvas, float x1, float y1, float x2, float y2, float rX, float rY, Paint paint) {
        RoundRectTexture roundRectTexture = RoundRectTextureCache.get(rX, rY, paint);
        // The stretch bounds are the middle pixel pair. For a texture 20 wide they are 9 and 10,
        // and an odd width of 21 gives the same 9 and 10.
        xBounds[0] = (roundRectTexture.getWidth() / 2) - 1;
        xBounds[1] = roundRectTexture.getWidth() / 2;
        yBounds[0] = (roundRectTexture.getHeight() / 2) - 1;
        yBounds[1] = roundRectTexture.getHeight() / 2;
        // With a stroke, each edge moves outward by half the stroke width. A stroke of 4 turns
        // (10,10)-(50,30) into (8,8)-(52,32).
        if (roundRectTexture.getStrokeWidth() > 0.0f) {
            float offset = roundRectTexture.getStrokeWidth() / 2.0f;
            x1 -= offset;
            y1 -= offset;
            x2 += offset;
            y2 += offset;
        }
        StretchDrawer.draw(canvas, roundRectTexture, xBounds, yBounds, x1, y1, x2, y2, paint);
    }
}

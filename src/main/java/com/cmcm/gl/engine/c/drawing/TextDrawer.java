/*
 * Turns text into text-texture draws on a recording canvas. drawText groups positioned glyphs into
 * lines by exact y value and passes each line, with its first glyph's x, to drawTextLine.
 * drawTextLine fetches a cached texture, lifts it when it barely overhangs the canvas bottom,
 * shifts it for centre alignment and records the draw. The two static lists are shared scratch
 * state, cleared at the start of each drawText call.
 */
package com.cmcm.gl.engine.c.drawing;

import android.graphics.Paint;

import com.cmcm.gl.engine.texture.TextTexture;
import com.cmcm.gl.engine.texture.TextTextureCache;
import com.cmcm.gl.view.GLES20RecordingCanvas;

import java.util.ArrayList;

public class TextDrawer {
    private static ArrayList<float[]> linePoints = new ArrayList<>();
    private static ArrayList<String> lineTexts = new ArrayList<>();

    /**
     * Linear search for the first line whose stored y exactly equals pointY, returning -1 when
     * none does. Glyphs whose y differs by any fraction therefore start separate lines.
     */
    private static int findLineIndex(float pointY, ArrayList<float[]> linePoints) {
        int index = -1;
        for (int i = 0; i < linePoints.size(); i++) {
            if (pointY == linePoints.get(i)[1]) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static void drawTextLine(GLES20RecordingCanvas canvas, String text, float x, float y, Paint paint) {
        // Null or empty text records nothing, and so does a null texture from the cache.
        if (text != null && text.length() != 0) {
            TextTexture textTexture = TextTextureCache.get(text, paint, canvas);
            if (textTexture != null) {
                // The negated y translation of the canvas matrix is added to the bottom of the
                // texture when measuring the room left below it.
                float yOffset = -canvas.getCanvasMatrix().matrices[canvas.getCanvasMatrix().offset + 13];
                // Example: canvas height 100, y 90, offsetY 10, texture height 21 and translation
                // 0 give 100-80-21-0 = -1. offsetY becomes 11, and the text draws one pixel
                // higher.
                float spaceBelow = canvas.getHeight() - (y - textTexture.offsetY) - textTexture.getHeight() - yOffset;
                // Pull the text up when it overhangs the bottom edge by less than two pixels
                if (spaceBelow < 0.0f && Math.abs(spaceBelow) < 2.0f) {
                    textTexture.offsetY = (int) (textTexture.offsetY - spaceBelow);
                }
                float newX = x;
                if (paint.getTextAlign() == Paint.Align.CENTER) {
                    // Centred text moves left by half the texture width. Every other alignment
                    // draws from x unchanged.
                    newX -= textTexture.getWidth() / 2.0f;
                }
                // A pre-painted texture is drawn with no paint.
                canvas.drawTextTexture(textTexture, newX - textTexture.offsetX, y - textTexture.offsetY, textTexture.prePainted ? null : paint);
            }
        }
    }

    public static void drawText(GLES20RecordingCanvas canvas, char[] text, int index, int count, float[] pos, Paint paint) {
        int end = index + count;
        linePoints.clear();
        lineTexts.clear();
        int i = index;
        // Group the glyphs into lines by their y position
        while (i < end) {
            // pos holds one x,y pair per glyph, so glyph i reads pos[2i] and pos[2i+1]. pos must
            // cover index+count glyphs.
            float y = pos[(i * 2) + 1];
            float x = pos[i * 2];
            int lineIndex = findLineIndex(y, linePoints);
            if (lineIndex == -1) {
                // A new line keeps the x of its first glyph. Later glyphs with the same y only
                // append their character, and their x values are ignored.
                linePoints.add(new float[]{x, y});
                lineTexts.add(String.valueOf(text[i]));
            } else {
                lineTexts.set(lineIndex, lineTexts.get(lineIndex) + String.valueOf(text[i]));
            }
            i++;
        }
        // Lines are drawn in the order in which their y first appeared.
        for (int j = 0; j < lineTexts.size(); j++) {
            float[] point = linePoints.get(j);
            drawTextLine(canvas, lineTexts.get(j), point[0], point[1], paint);
        }
    }
}

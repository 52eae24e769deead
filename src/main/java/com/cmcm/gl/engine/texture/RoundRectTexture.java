package com.cmcm.gl.engine.texture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cmcm.gl.bitmap.GLBitmap;

/**
 * A round rect drawn by a paint into the smallest bitmap whose two middle columns and rows are
 * straight edge, so it can be stretched there.
 */
public class RoundRectTexture extends GLBitmap {
    private final float strokeWidth;

    RoundRectTexture(float rX, float rY, Paint paint) {
        super(draw(rX, rY, paint, strokeOf(paint)));
        this.strokeWidth = strokeOf(paint);
    }

    private static float strokeOf(Paint paint) {
        return paint.getStyle() == Paint.Style.FILL ? 0 : paint.getStrokeWidth();
    }

    private static Bitmap draw(float rX, float rY, Paint paint, float stroke) {
        // The stroke straddles the outline, so half of it lies outside the rect.
        float inset = stroke / 2;
        int cornerX = (int) Math.ceil(inset + rX);
        int cornerY = (int) Math.ceil(inset + rY);
        Bitmap bitmap = Bitmap.createBitmap(cornerX * 2 + 2, cornerY * 2 + 2, Bitmap.Config.ARGB_8888);
        RectF rect = new RectF(inset, inset, bitmap.getWidth() - inset, bitmap.getHeight() - inset);
        new Canvas(bitmap).drawRoundRect(rect, rX, rY, paint);
        return bitmap;
    }

    /**
     * The paint's stroke width when it strokes, else 0.
     */
    public float getStrokeWidth() {
        return strokeWidth;
    }
}

package com.cmcm.gl.engine.matrix;

import android.content.res.Resources;
import android.opengl.Matrix;
import android.util.DisplayMetrics;

/**
 * The view-projection of the screen: an orthographic projection with x to the right and y up,
 * so a view point (x, y) is drawn at (x, -y).
 */
public class ViewMatrix {
    public static final float[] values = new float[16];
    /**
     * The screen's size in pixels, that values projects.
     */
    public static final int screenWidth;
    public static final int screenHeight;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        Matrix.orthoM(values, 0, 0, screenWidth, -screenHeight, 0, -1000, 1000);
    }
}

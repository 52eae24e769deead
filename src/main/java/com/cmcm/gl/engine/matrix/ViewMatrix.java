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

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        Matrix.orthoM(values, 0, 0, metrics.widthPixels, -metrics.heightPixels, 0, -1000, 1000);
    }
}

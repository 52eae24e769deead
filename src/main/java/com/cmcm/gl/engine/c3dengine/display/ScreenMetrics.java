package com.cmcm.gl.engine.c3dengine.display;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Density of the screen and the padding, one dp, that drawn bounds are expanded by.
 */
public class ScreenMetrics {
    public static float density;
    public static int paddingX;
    public static int paddingY;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        density = metrics.density;
        paddingX = Math.round(metrics.density);
        paddingY = paddingX;
    }
}

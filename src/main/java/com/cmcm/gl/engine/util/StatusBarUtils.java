/*
 * Looks up the status bar height by reflection: it loads the internal com.android.internal.R$dimen
 * class, reads its status_bar_height resource id and resolves that id to pixels through the
 * context's resources.
 */
package com.cmcm.gl.engine.util;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * This class is used to obtain the status bar height.
 */

public class StatusBarUtils {

    public static boolean enabled = false;

    private static int version = 1;

    public static int getStatusBarHeight(Context context) {

        int statusBarHeight = 0;

        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }
}

package com.cmcm.gl.engine.util;

public class MemoryUtils {

    // bytes to megabytes, rounded to one decimal place
    public static float bytesToMegabytes(int bytes) {
        float mb = bytes / 1024.0f / 1024.0f;
        // Scaling by 10 before rounding keeps one decimal, e.g. 1572864 bytes gives 1.5.
        return Math.round(mb*10.0f)/10.0f;
    }
}

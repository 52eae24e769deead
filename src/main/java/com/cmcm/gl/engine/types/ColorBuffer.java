package com.cmcm.gl.engine.types;

/**
 * An ARGB colour together with its r, g, b, a components as floats from 0 to 1, as GL takes them.
 */
public class ColorBuffer {
    public int color;
    public float[] rgba = new float[4];

    public void setColor(int color) {
        this.color = color;
        rgba[0] = ((color >> 16) & 0xff) / 255f;
        rgba[1] = ((color >> 8) & 0xff) / 255f;
        rgba[2] = (color & 0xff) / 255f;
        rgba[3] = ((color >>> 24) & 0xff) / 255f;
    }
}

/*
 * Holds a GL texture id and its size, and reads its filter and wrap settings from the shared
 * default TextureParams.
 */
package com.cmcm.gl.engine.model;

import android.opengl.GLES20;

import com.cmcm.gl.engine.c.drawing.TextureParams;

/**
 * A GL texture name with its size; id 0 means no GL texture.
 */
public class Texture {
    /**
     * One shared instance, so every texture reports linear filtering and clamp-to-edge wrapping
     * unless defaultParams' public fields change.
     */
    private final TextureParams params = TextureParams.defaultParams;
    private int id;
    private int width;
    private int height;

    public Texture(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getMinFilter() {
        return params.minFilter;
    }

    public int getMagFilter() {
        return params.magFilter;
    }

    public int getWrapS() {
        return params.wrapS;
    }

    public int getWrapT() {
        return params.wrapT;
    }

    /**
     * True when the min filter samples mipmaps.
     */
    public boolean needsMipmap() {
        // GL's four mipmap min filters form one consecutive range of constants, so this range test
        // covers all four; with the default GL_LINEAR it is false.
        return params.minFilter >= GLES20.GL_NEAREST_MIPMAP_NEAREST && params.minFilter <= GLES20.GL_LINEAR_MIPMAP_LINEAR;
    }
}

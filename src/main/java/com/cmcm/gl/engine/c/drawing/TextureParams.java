package com.cmcm.gl.engine.c.drawing;

import android.opengl.GLES20;

import com.cmcm.gl.engine.render.GLSprite;
import com.cmcm.gl.engine.render.RenderProperties;

/**
 * Filter and wrap settings of a texture.
 */
public class TextureParams {
    public static final TextureParams defaultParams = new TextureParams(GLES20.GL_LINEAR, GLES20.GL_LINEAR,
            GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE);

    private static GLSprite sprite;

    public int minFilter;
    public int magFilter;
    public int wrapS;
    public int wrapT;

    private TextureParams(int minFilter, int magFilter, int wrapS, int wrapT) {
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.wrapS = wrapS;
        this.wrapT = wrapT;
    }

    /**
     * Draws the texture as a w x h quad at the node's modelMatrix. GL thread only.
     */
    public static void draw(RenderProperties node, int textureId, int w, int h) {
        if (sprite == null) {
            sprite = new GLSprite();
        }
        sprite.setSize(w, h);
        sprite.textureId = textureId;
        sprite.draw(node);
    }
}

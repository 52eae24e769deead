package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.framebuffer.SizedTexture;

/**
 * Draws a node's offscreen buffer in a way the plain quad cannot.
 */
public abstract class RenderLayer {
    public abstract void setSource(SizedTexture source);

    public abstract void setAlpha(float alpha);

    public abstract void draw(RenderProperties node);

    /**
     * Gives the layer back to its pool.
     */
    public abstract void release();

    /**
     * The source changed: what the layer derived from it is made again.
     */
    public abstract void invalidate();
}

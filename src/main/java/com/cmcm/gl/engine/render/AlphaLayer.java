/*
 * Pooled layer that draws a SizedTexture through its own GLSprite at a given alpha. setSource then
 * invalidate come before draw: invalidate sizes the sprite from the source, and draw reads the
 * source's texture id. release drops the source, zeroes alpha and returns the layer to the pool.
 */
package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.util.ObjectPool;

/**
 * Draws its source texture through a GLSprite, blended by alpha. Its quad has the source's size,
 * 1x1 without a source.
 */
public class AlphaLayer extends RenderLayer {
    private static final ObjectPool<AlphaLayer> pool = new ObjectPool<AlphaLayer>() {
        @Override
        public AlphaLayer create() {
            return new AlphaLayer();
        }
    };

    private final GLSprite sprite = new GLSprite();
    private SizedTexture source;

    /**
     * Package-private, so code outside the package gets instances through obtain.
     */
    AlphaLayer() {
    }

    public static AlphaLayer obtain() {
        return pool.acquire();
    }

    public int getWidth() {
        // The 1x1 fallback makes the quad a unit square that an op's matrix scales.
        return source == null ? 1 : source.getWidth();
    }

    public int getHeight() {
        return source == null ? 1 : source.getHeight();
    }

    @Override
    public void setSource(SizedTexture source) {
        this.source = source;
    }

    @Override
    public void setAlpha(float alpha) {
        sprite.alpha = alpha;
    }

    @Override
    public void draw(RenderProperties node) {
        // Read on each draw, so the source's current texture is used; a released source gives 0.
        sprite.textureId = source.getTextureId();
        sprite.altTextureId = sprite.textureId;
        sprite.draw(node);
    }

    @Override
    public void release() {
        source = null;
        sprite.alpha = 0;
        pool.release(this);
    }

    @Override
    public void invalidate() {
        sprite.setSize(getWidth(), getHeight());
    }
}

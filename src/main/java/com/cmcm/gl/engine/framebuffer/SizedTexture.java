package com.cmcm.gl.engine.framebuffer;

import android.opengl.GLES20;

import com.cmcm.gl.engine.model.Texture;
import com.cmcm.gl.engine.surface.Renderable;
import com.cmcm.gl.engine.surface.Viewport;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.util.WeakHashSet;

/**
 * A texture with a framebuffer that draws into it.
 */
public class SizedTexture implements Viewport {
    private final WeakHashSet layers = new WeakHashSet();
    private Texture texture;
    private int framebufferId;
    private int width;
    private int height;

    /**
     * Allocates the texture and its framebuffer. GL thread only.
     */
    public void create(int width, int height) {
        this.width = width;
        this.height = height;
        texture = TextureManager.allocTexture(width, height);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture.getId(), 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    public Texture getTexture() {
        return texture;
    }

    @Override
    public int getTextureId() {
        return texture == null ? 0 : texture.getId();
    }

    public Viewport getViewport() {
        return this;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    /**
     * Keeps the layer, weakly, to clear it when this is released.
     */
    public void attach(Renderable layer) {
        layers.add(layer);
    }

    /**
     * Deletes the texture and the framebuffer, and clears the layers attached. GL thread only.
     */
    public void release() {
        for (Object layer : layers) {
            if (layer != null) {
                ((Renderable) layer).clear();
            }
        }
        layers.clear();
        if (texture != null) {
            TextureManager.releaseTexture(texture);
            texture = null;
        }
        GLES20.glDeleteFramebuffers(1, new int[]{framebufferId}, 0);
        framebufferId = 0;
    }

    /**
     * Queues the texture to be deleted on the GL thread; safe from any thread.
     */
    public void recycle() {
        if (texture != null) {
            TextureManager.queueForRecycle(texture);
        }
    }
}

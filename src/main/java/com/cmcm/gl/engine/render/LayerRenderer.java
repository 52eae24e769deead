/*
 * Keeps an offscreen texture for one render node and draws it back, either plain or through a
 * transforming layer. prepare creates or resizes the SizedTexture and makes it the render target.
 * draw then blits it with TextureParams when rotation and shearX are both 0; otherwise it goes
 * through an AlphaLayer (rotation) or a TileLayer (shearX), which draw creates or swaps as those
 * properties change. needsRedraw, set by invalidate and onRecordingEnd, feeds isDirty, and
 * setTarget must come before onDetach and release.
 */
package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.texture.TextureManager;
import com.cmcm.gl.engine.c.drawing.TextureParams;
import com.cmcm.gl.engine.context.GLContext;

public class LayerRenderer {

    /**
     * Raised by invalidate and cleared only by onDetach.
     */
    private boolean needsRedraw = false;

    private GLContext target;
    /**
     * Node whose render properties drive shouldUseLayer; destroy clears it, after which isReady
     * returns false.
     */
    private RenderNode host;
    private SizedTexture buffer;
    private RenderLayer renderer;

    public LayerRenderer(RenderNode host) {
        this.host = host;
    }

    /**
     * Set by onRecordingEnd: the host has a recording to render into the layer.
     */
    private boolean recorded = false;

    /**
     * True once a recording has ended, until destroy.
     */
    public boolean isReady() {
        return this.recorded && this.host != null;
    }

    public void onRecordingEnd() {
        this.recorded = true;
        invalidate();
    }

    /**
     * True while a rotated or sheared host has no layer yet, which keeps isDirty true until draw
     * creates one. It needs host to be non-null.
     */
    private boolean shouldUseLayer() {
        return this.renderer == null && (this.host.getRenderProperties().rotation != 0.0f
            || this.host.getRenderProperties().shearX != 0.0f);
    }

    private void releaseRenderer() {
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
    }

    // 0 creates an AlphaLayer, 1 a TileLayer
    private RenderLayer createRenderer(int type) {
        RenderLayer layer = null;
        if (type == 0) {
            layer = AlphaLayer.obtain();
        } else if (type == 1) {
            layer = TileLayer.obtain();
        }

        // The layer draws from buffer and starts invalidated, so its first draw renders.
        layer.setSource(this.buffer);
        layer.invalidate();
        return layer;
    }

    public static boolean requiresLayer(RenderProperties params) {
        // Tests the properties alone, and a zOrder of 2 also counts, unlike shouldUseLayer and
        // draw, which look only at rotation and shearX.
        return params.zOrder == 2 || params.rotation != 0.0f || params.shearX != 0.0f;
    }

    private void clearCache() {
        TextureManager.releasePending();
    }

    private void deleteTexture() {
        // Needs buffer to be non-null; it releases the texture through the manager but keeps the
        // SizedTexture object.
        TextureManager.releaseTexture(this.buffer.getTexture());
    }

    public void invalidate() {
        this.needsRedraw = true;
    }


    public void destroy() {
        if (this.buffer != null) {
            this.buffer.release();
            this.buffer = null;
        }
        releaseRenderer();
        this.host = null;
    }

    /**
     * The same size keeps the existing texture, while a new size (for example 100x50 to 100x60)
     * releases and re-creates it on the same object. The render target is switched in every case.
     */
    public void prepare(int width, int height, RenderProperties params) {
        if (this.buffer == null) {
            this.buffer = new SizedTexture();
            this.buffer.create(width, height);
        } else if (this.buffer.getWidth() != width || this.buffer.getHeight() != height) {
            this.buffer.release();
            this.buffer.create(width, height);
        }
        GLContext.setRenderTarget(this.buffer);
    }

    public void setTarget(GLContext target) {
        this.target = target;
    }

    public void draw(RenderProperties params, boolean opaque) {
        // With no transform, the layer texture is drawn directly at the buffer's size and no layer
        // is used.
        if (params.shearX == 0.0f && params.rotation == 0.0f) {
            TextureParams.draw(params, getTextureId(), this.buffer.getWidth(), this.buffer.getHeight());
            return;
        }
        // shearX wins over rotation, so with shearX 0.5 and rotation 30 a TileLayer is used. A
        // layer of the wrong kind is released and replaced: shear on an AlphaLayer gives a
        // TileLayer, and rotation without shear on a TileLayer gives an AlphaLayer.
        if (this.renderer == null) {
            if (params.shearX != 0.0f) {
                this.renderer = createRenderer(1);
            } else {
                this.renderer = createRenderer(0);
            }
        } else if (params.shearX != 0.0f) {
            if (this.renderer instanceof AlphaLayer) {
                this.renderer.release();
                this.renderer = createRenderer(1);
            }
        } else if (params.rotation != 0.0f && this.renderer instanceof TileLayer) {
            this.renderer.release();
            this.renderer = createRenderer(0);
        }
        // opaque forces the layer to rebuild before drawing.
        if (opaque) {
            this.renderer.invalidate();
        }
        // The layer's alpha is set from the transform value that picked it: shearX for a
        // TileLayer, rotation for an AlphaLayer.
        if (params.shearX != 0.0f) {
            this.renderer.setAlpha(params.shearX);
        } else {
            this.renderer.setAlpha(params.rotation);
        }
        this.renderer.draw(params);
    }

    public int getTextureId() {
        // 0 means there is no texture, either because no buffer exists yet or because its texture
        // is gone.
        return (this.buffer == null || this.buffer.getTexture() == null)?0:this.buffer.getTexture().getId();
    }

    public boolean isDirty() {
        // Dirty when a redraw was requested, when no texture exists, or when a transformed host
        // still lacks a layer.
        return this.needsRedraw || this.buffer == null
                        || this.buffer.getTexture() == null || shouldUseLayer();
    }

    /**
     * Deletes the layer texture, clears the redraw flag and detaches the target.
     */
    public void onDetach() {
        deleteTexture();
        needsRedraw = false;
        target.detach();
    }

    /**
     * Releases the target, clears the texture cache and drops the target.
     */
    public void release() {
        target.release();
        clearCache();
        target = null;
    }

    public void recycle() {
        if (this.buffer != null) {
            this.buffer.recycle();
        }
    }

    /**
     * Drops the layer once rotation and shearX are both back at 0, so the next transformed draw
     * obtains a fresh one.
     */
    public void releaseRendererIfUnneeded(RenderProperties params) {
        if (this.renderer != null) {
            if (params.rotation == 0.0f && params.shearX == 0.0f) {
                releaseRenderer();
            }
        }
    }
}

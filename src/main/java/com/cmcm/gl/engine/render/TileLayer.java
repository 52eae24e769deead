/*
 * A pooled layer that draws its source texture through a QuadRenderer, using a downscaled copy of
 * the same texture as the mask. On the first alpha change after creation, reset or invalidate, it
 * renders the source viewport into a smaller TextureBuffer. It then sizes the quad to the viewport
 * and points both quad handles at the textures. refresh re-renders into that cache once it has
 * been set up. setSource must run before setAlpha, which reads the source. Layers come from
 * obtain, and release returns them to the shared pool.
 */
package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.buffer.texture.TextureBuffer;
import com.cmcm.gl.engine.c3dengine.display.ScreenMetrics;
import com.cmcm.gl.engine.shader.ProgramCache;
import com.cmcm.gl.engine.surface.Renderable;
import com.cmcm.gl.engine.framebuffer.SizedTexture;
import com.cmcm.gl.engine.surface.Viewport;

public class TileLayer extends RenderLayer implements Renderable {

    private float currentAlpha;
    private QuadRenderer quad;

    private SizedTexture source;
    private TextureBuffer bufferCache;

    /**
     * density is passed to rebuildCache as its scale and also used as the divisor in refresh.
     */
    private int density;

    private int sourceHeight;

    private int sourceWidth;

    /**
     * sourceWidth, sourceHeight and lastScale record what the current cache was built for; zeros
     * mean no cache.
     */
    private float lastScale;

    TileLayer() {
        density = 11;
        
        sourceHeight = 0;
        sourceWidth = 0;
        lastScale = 0.0f;
        needsInit = true;
        quad = new QuadRenderer();
    }

    /**
     * A new cache is built only when the viewport size or the scale changes, and the casts
     * truncate the result. For example, 1080 × 1920 at screen density 3 and scale 11 gives
     * pixelSize 33 and a 32 × 58 buffer.
     */
    private void rebuildCache(Viewport viewport, float scale) {
        if (sourceWidth != viewport.getWidth()
                || sourceHeight != viewport.getHeight()
                || lastScale != scale) {
            // The old buffer is released before its reference is replaced.
            releaseBuffer();

            sourceWidth = viewport.getWidth();
            sourceHeight = viewport.getHeight();
            lastScale = scale;

            float pixelSize = ScreenMetrics.density * scale;

            int pixelWidth = (int) (viewport.getWidth() / pixelSize);
            int pixelHeight = (int) (viewport.getHeight() / pixelSize);

            bufferCache = new TextureBuffer();

            bufferCache.render(ProgramCache.defaultProgram,
                    ProgramCache.defaultProgram,
                    viewport.getTextureId(),
                    viewport.getWidth(),
                    viewport.getHeight(),
                    pixelWidth,
                    pixelHeight);
        }
    }

    /**
     * One pool is shared by every TileLayer.
     */
    private static LayerFactory factory = new LayerFactory();
    
    /**
     * The layer is reset before it goes back to the pool, so a reused layer holds no buffer and
     * sets itself up again.
     */
    public static void recycle(TileLayer layer) {
        layer.reset();
        factory.release(layer);
    }
    
    public static TileLayer obtain() {
        return (TileLayer) factory.acquire();
    }

    private void releaseBuffer() {
        if (bufferCache != null) {
            bufferCache.release();
            bufferCache = null;
        }
    }

    private void reset() {
        releaseBuffer();
        currentAlpha = 0.0f;
        needsInit = true;
        sourceHeight = 0;
        sourceWidth = 0;
        lastScale = 0.0f;
    }

    @Override
    public void refresh() {
        // Before setup bufferCache can be null, so nothing is rendered. Afterwards the size comes
        // from the current viewport, but the cache is not reallocated.
        if (!needsInit) {
            float pixelSize = density * ScreenMetrics.density;

            Viewport viewport = source.getViewport();
            int pixelWidth = (int) (viewport.getWidth() / pixelSize);
            int pixelHeight = (int) (viewport.getHeight() / pixelSize);
            
            bufferCache.render(ProgramCache.defaultProgram,
                    ProgramCache.defaultProgram,
                    viewport.getTextureId(),
                    viewport.getWidth(),
                    viewport.getHeight(),
                    pixelWidth,
                    pixelHeight);
        }
    }
    
    @Override
    public void clear() {
        reset();
    }

 
    private boolean needsInit;
    
    @Override
    public void setAlpha(float alpha) {
        // currentAlpha only detects change. After reset it is 0, so setAlpha(0) does nothing and
        // leaves needsInit set.
        if (currentAlpha != alpha) {
        	if (needsInit) {
        		rebuildCache(source.getViewport(), density);
        		quad.setSize(source.getViewport().getWidth(), source.getViewport().getHeight());
        		needsInit = false;
        	}
            currentAlpha = alpha;
            // The handles are reassigned on every change, so a rebuilt cache's texture id is
            // picked up.
            quad.maskHandle = bufferCache.getTextureId();
            quad.textureHandle = source.getViewport().getTextureId();
        }
    }

    @Override
    public void setSource(SizedTexture source) {
        this.source = source;
        this.source.attach(this);
    }

    @Override
    public void draw(RenderProperties node) {
        quad.draw(node);
    }

    @Override
    public void release() {
        recycle(this);
    }

    /**
     * After invalidate, the next alpha change runs setup again, but rebuildCache keeps the
     * existing buffer unless the viewport size or scale has changed.
     */
    @Override
    public void invalidate() {
        needsInit = true;
    }

}

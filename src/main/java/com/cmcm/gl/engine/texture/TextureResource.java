/*
 * Exposes a RenderNode's animated output as a drawable texture of fixed size. The constructor
 * takes the size from the node's next display list. When both sides are non-zero it posts a
 * TextureInitTask to Engine3D, which prepares the animator and queues a callback on the captured
 * GLContext to attach parent as the draw callback. The package-private fields parent, source and
 * context are shared with those tasks. After dispose resets and drops the node, getTextureId
 * reports 0 and refresh does nothing.
 */
package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.c3dengine.Engine3D;
import com.cmcm.gl.engine.render.RenderLayer;
import com.cmcm.gl.engine.resource.Drawable;
import com.cmcm.gl.engine.resource.ResourceRegistry;
import com.cmcm.gl.engine.context.GLContext;
import com.cmcm.gl.engine.render.DrawCallback;
import com.cmcm.gl.engine.render.RenderNode;

public class TextureResource implements Drawable, SizedResource {
    DrawCallback parent;
    RenderNode source;
    private int width;
    private int height;
    /**
     * Set by TextureInitTask to the context it made current, and cleared by TextureInitCallback
     * after it attaches the draw callback.
     */
    GLContext context;
    boolean disposed = false;

    public static TextureResource create(RenderNode node) {
        return new TextureResource(node);
    }

    TextureResource(RenderNode node) {
        this.source = node;
        this.width = node.getNextDisplayList().getLayerWidth();
        this.height = node.getNextDisplayList().getLayerHeight();
        // A zero-sized layer schedules no initialization.
        if (this.width != 0 && this.height != 0) {
            TextureInitTask task = new TextureInitTask(this);
            Engine3D.getInstance().flush();
            Engine3D.getInstance().post(task);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from ResourceRegistry when collected without an earlier dispose.
        recycle();
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    @Override
    public int getTextureId() {
        return this.disposed ? 0 : this.source.getAnimator()
                .getTextureId();
    }

    @Override
    public void onAttach() {
    }

    @Override
    public void onDetach() {
    }

    public final void recycle() {
        if (!this.disposed) {
            ResourceRegistry.unregister(this);
        }
    }

    @Override
    public void draw(RenderLayer layer) {
    }

    /**
     * The init callback reads this field when it runs, so the value set at that moment is the one
     * attached.
     */
    public void setParent(DrawCallback callback) {
        this.parent = callback;
    }

    @Override
    public final void dispose() {
        if (!this.disposed) {
            // The node is reset before the reference is dropped; disposed also makes a pending
            // TextureInitTask skip its work.
            this.source.reset();
            this.source = null;
            this.disposed = true;
        }
    }

    @Override
    public void refresh() {
        // Re-prepares the animator at the original layer size, but only once a texture exists.
        if (!this.disposed && getTextureId() != 0) {
            this.source.getAnimator()
                    .prepare(this.width, this.height, this.source.getRenderProperties());
        }
    }

    @Override
    public int getWidth() {
        return this.width;
    }
}

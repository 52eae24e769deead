package com.cmcm.gl.view;

import android.graphics.Bitmap;

import com.cmcm.gl.engine.c.drawing.ClipOps;
import com.cmcm.gl.engine.render.RenderNode;
import com.cmcm.gl.engine.texture.TextureResource;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A view drawn with GL: what it draws is recorded into its RenderNode.
 */
public class GLView {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final int id = nextId.getAndIncrement();
    private final RenderNode renderNode;

    public GLView() {
        renderNode = RenderNode.create(getClass().getSimpleName(), this);
    }

    public RenderNode getRenderNode() {
        return renderNode;
    }

    /**
     * Unique among views.
     */
    public int getId() {
        return id;
    }

    /**
     * What siblings are sorted by: elevation plus translation z.
     */
    public float getOrderZ() {
        return renderNode.getElevation() + renderNode.getTranslationZ();
    }

    /**
     * A texture of what the view draws, at its size. It draws through a node of its own, so
     * disposing it never resets the view's node.
     */
    public TextureResource buildDrawingTexture() {
        int width = (int) (renderNode.getRight() - renderNode.getLeft());
        int height = (int) (renderNode.getBottom() - renderNode.getTop());
        RenderNode node = RenderNode.create("DrawingTexture", null);
        GLES20RecordingCanvas canvas = (GLES20RecordingCanvas) node.beginRecording(width, height);
        ClipOps.recordClip(canvas, renderNode, null, 0);
        node.endRecording(canvas);
        return TextureResource.create(node);
    }

    public void invalidateViewProperty() {
        getRenderNode().invalidate();
    }

    /**
     * Hears a bitmap of the view being built.
     */
    public interface OnBuildBitmapCacheListener {
        Bitmap.Config getPreferredConfig();

        void onBuildBitmap(Bitmap bitmap);

        void onBuildBitmapStart();

        void onBuildBitmapEnd();
    }
}

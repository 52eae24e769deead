package com.cmcm.gl.engine.render;

import android.opengl.Matrix;

import com.cmcm.gl.engine.matrix.ViewMatrix;
import com.cmcm.gl.engine.recording.list.DisplayListItem;

import java.util.ArrayList;

/**
 * The items recorded for one RenderNode, with the viewport they were recorded for.
 */
public class DisplayList {
    private final RenderNode node;
    private final ArrayList<DisplayListItem> items;
    private final int width;
    private final int height;
    private final boolean usesLayer;
    private final int baseIndex;
    private boolean valid = true;

    public DisplayList(RenderNode node, ArrayList<DisplayListItem> items, int width, int height, boolean usesLayer) {
        this.node = node;
        this.items = items;
        this.width = width;
        this.height = height;
        this.usesLayer = usesLayer;
        this.baseIndex = node.getHostView() == null ? 0 : node.getHostView().getId();
    }

    public int size() {
        return items.size();
    }

    public DisplayListItem get(int i) {
        return items.get(i);
    }

    public void set(int i, DisplayListItem item) {
        items.set(i, item);
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    /**
     * True until the list is recycled or released.
     */
    public boolean isValid() {
        return valid;
    }

    public boolean usesLayer() {
        return usesLayer;
    }

    public int getLayerWidth() {
        return width;
    }

    public int getLayerHeight() {
        return height;
    }

    /**
     * The id of the node's view, 0 without one.
     */
    public int getBaseIndex() {
        return baseIndex;
    }

    /**
     * Places the node's render properties under the parent (the screen at the root) and lays out
     * their clip, then runs the node's draw callback, if any.
     */
    public void prepare(RenderProperties parent) {
        RenderProperties props = node.getRenderProperties();
        Matrix.multiplyMM(props.modelMatrix, 0, parent != null ? parent.modelMatrix : ViewMatrix.values, 0, props.transform, 0);
        props.clip.layoutClip(props, parent, width, height);
        setDrawCallback(props.drawCallback);
    }

    /**
     * Runs the callback at once against the bound target, with the list's size.
     */
    public void setDrawCallback(DrawCallback callback) {
        if (callback != null) {
            callback.onDrawStart(width, height);
            callback.onDraw(width, height);
            callback.onDrawEnd(width, height);
        }
    }

    /**
     * Gives the items and their ops back to their pools.
     */
    public void recycle() {
        if (valid) {
            for (DisplayListItem item : items) {
                item.recycle();
            }
        }
        release();
    }

    public void release() {
        items.clear();
        valid = false;
    }

    /**
     * Render properties that draw a w x h layer at its origin.
     */
    public static RenderProperties createLayerParams(int w, int h) {
        RenderProperties params = new RenderProperties();
        params.setSizeOnly(w, h);
        System.arraycopy(ViewMatrix.values, 0, params.modelMatrix, 0, 16);
        params.clip.layoutClip(params, null, w, h);
        params.clip.updateFromNode(0, 0, params);
        return params;
    }
}

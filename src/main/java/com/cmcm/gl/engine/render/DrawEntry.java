/*
 * Pairs a display list item with the Z order it is sorted by, and pools these pairs so sorting can
 * reuse them; recycle clears an entry before pooling it.
 */
package com.cmcm.gl.engine.render;

import com.cmcm.gl.engine.recording.list.DisplayListItem;

class DrawEntry {
    public DisplayListItem drawOp;
    public float zOrder;

    private static NodeFactory entryPool = new NodeFactory();

    public static void recycle(DrawEntry entry) {
        entry.clear();
        entryPool.release(entry);
    }

    public static DrawEntry obtain() {
        return (DrawEntry) entryPool.acquire();
    }

    public void clear() {
        drawOp = null;
        zOrder = 0.f;
    }
}

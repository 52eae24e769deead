package com.cmcm.gl.engine.recording.list;

import com.cmcm.gl.engine.recording.handler.OpHandler;
import com.cmcm.gl.engine.recording.ops.DrawOp;
import com.cmcm.gl.engine.util.SynchronizedPool;

/**
 * One recorded op and the handler that draws it.
 */
public class DisplayListItem {
    private static final SynchronizedPool<DisplayListItem> pool = new SynchronizedPool<>(256);

    public DrawOp op;
    public OpHandler handler;

    public static DisplayListItem obtain() {
        DisplayListItem item = pool.acquire();
        return item != null ? item : new DisplayListItem();
    }

    /**
     * Gives the item and its op back to their pools.
     */
    public void recycle() {
        if (op != null) {
            op.recycle();
        }
        op = null;
        handler = null;
        pool.release(this);
    }
}

package com.cmcm.gl.view;

import android.graphics.Rect;

/**
 * A canvas that records into a RenderNode.
 */
public abstract class HardwareCanvas {
    /**
     * Starts a recording; dirty is the area to redraw, null for all of it.
     */
    public abstract void onPreDraw(Rect dirty);
}

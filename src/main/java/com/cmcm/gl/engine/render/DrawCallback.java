package com.cmcm.gl.engine.render;

/**
 * Hears a display list drawn into the bound target, with the list's size.
 */
public abstract class DrawCallback {
    public abstract void onDrawStart(int width, int height);

    public abstract void onDraw(int width, int height);

    public abstract void onDrawEnd(int width, int height);
}

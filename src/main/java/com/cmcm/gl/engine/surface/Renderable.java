package com.cmcm.gl.engine.surface;

/**
 * Something rendered from a surface's content.
 */
public interface Renderable {
    /**
     * Renders again from the current content.
     */
    void refresh();

    /**
     * Drops what was rendered, e.g. when the surface is released.
     */
    void clear();
}

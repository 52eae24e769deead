package com.cmcm.gl.engine.resource;

import com.cmcm.gl.engine.render.RenderLayer;

/**
 * A GL resource that can be drawn.
 */
public interface Drawable {
    int getTextureId();

    void onAttach();

    void onDetach();

    void draw(RenderLayer layer);

    /**
     * Frees its GL objects. GL thread only.
     */
    void dispose();

    void refresh();
}

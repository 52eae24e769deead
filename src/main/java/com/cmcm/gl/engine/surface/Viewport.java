package com.cmcm.gl.engine.surface;

/**
 * A drawn area and the texture that holds it.
 */
public interface Viewport {
    int getWidth();

    int getHeight();

    int getTextureId();
}

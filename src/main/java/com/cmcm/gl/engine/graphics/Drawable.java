package com.cmcm.gl.engine.graphics;

/**
 * Something that draws itself.
 */
public interface Drawable {
    void draw();
}

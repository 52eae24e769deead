/*
 * Anything that reports a width and a height as ints.
 */
package com.cmcm.gl.engine.texture;

public interface SizedResource {
    int getWidth();

    int getHeight();
}

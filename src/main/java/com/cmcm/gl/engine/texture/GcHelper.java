package com.cmcm.gl.engine.texture;

/**
 * Held by TextureManager for the life of the class.
 */
class GcHelper {
}

/*
 * Formats the RenderTracer counters as one debug line, each label followed by its current count,
 * ending in a newline.
 */
package com.cmcm.gl.engine.texture;

import com.cmcm.gl.engine.trace.RenderTracer;

class TextureStats {

    /**
     * One line of what RenderTracer counted.
     */
    static String debugInfo() {
        return "  trace matrix:" + RenderTracer.matrixUpdates + "  clip:" + RenderTracer.clipUpdates
                + "  cullFace:" + RenderTracer.cullFaceDisabled + "  texture:" + RenderTracer.textureBinds + " \n";
    }
}

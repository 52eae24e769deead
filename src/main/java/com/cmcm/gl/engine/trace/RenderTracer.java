/*
 * Static counters, each raised by one per trace call and read by TextureStats.debugInfo. Nothing
 * here resets them, so they only grow.
 */
package com.cmcm.gl.engine.trace;

import com.cmcm.gl.engine.c.drawing.TextureParams;

/**
 * Counts the render work that is traced.
 */
public class RenderTracer {
    public static int matrixUpdates;
    public static int clipUpdates;
    public static int cullFaceDisabled;
    public static int textureBinds;

    public static void traceMatrixUpdate() {
        matrixUpdates++;
    }

    public static void traceClipUpdate() {
        clipUpdates++;
    }

    public static void traceCullFaceDisabled() {
        cullFaceDisabled++;
    }

    /**
     * Counts one texture bind per call.
     */
    public static void traceTexture(TextureParams params, int textureId, int width, int height) {
        textureBinds++;
    }
}

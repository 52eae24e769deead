package com.cmcm.gl.engine.recording.drawing.layer;

import com.cmcm.gl.engine.render.AlphaLayer;

public class Layers {
    /**
     * The 1x1 quad that ops are mapped from.
     */
    public static final AlphaLayer defaultLayer = AlphaLayer.obtain();
}

package com.cmcm.gl.engine.resource;

import com.cmcm.gl.engine.c3dengine.Engine3D;

public class ResourceRegistry {

    /**
     * Detaches and disposes the drawable on the GL thread.
     */
    public static void unregister(final Drawable drawable) {
        Engine3D.getInstance().post(() -> {
            drawable.onDetach();
            drawable.dispose();
        });
    }
}

package com.cmcm.gl.engine.debug.gles;

import android.opengl.GLES20;

import com.cmcm.gl.log.Logger;

public class GLErrorChecker {

    /**
     * Logs the pending GL error, if any, under the tag.
     */
    public static void checkError(String tag) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Logger.debug(tag, "GL error: 0x" + Integer.toHexString(error));
        }
    }
}

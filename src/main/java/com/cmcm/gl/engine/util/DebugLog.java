package com.cmcm.gl.engine.util;

/**
 * Every tag and message passed to log is ignored, so null arguments are accepted.
 */
public class DebugLog {

    // logging is disabled
    public static void log(String tag, String msg) {
    }
}

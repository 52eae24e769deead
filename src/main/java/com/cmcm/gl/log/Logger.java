package com.cmcm.gl.log;

import android.util.Log;

/**
 * The engine's log, written to android.util.Log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}

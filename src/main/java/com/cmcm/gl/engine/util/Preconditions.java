/*
 * Always throws an Error with msg; handle does not affect it.
 */
package com.cmcm.gl.engine.util;

public class Preconditions {

    public static void fail(Object handle, String msg) {
        throw new Error(msg);
    }
}

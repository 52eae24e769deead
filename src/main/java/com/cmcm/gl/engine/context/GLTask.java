package com.cmcm.gl.engine.context;

/**
 * A job that a GLContext runs on the GL thread.
 */
public interface GLTask {
    void execute();
}

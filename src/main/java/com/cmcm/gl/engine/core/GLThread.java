package com.cmcm.gl.engine.core;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The thread that owns the GL context and runs the jobs queued for it, in order.
 */
public class GLThread extends Thread {
    /**
     * Id of the running GL thread, -1 before it starts.
     */
    public static long glThreadId = -1;

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public GLThread() {
        super("GLThread");
        setDaemon(true);
    }

    public void queue(Runnable job) {
        queue.add(job);
    }

    @Override
    public void run() {
        glThreadId = getId();
        try {
            while (true) {
                queue.take().run();
            }
        } catch (InterruptedException e) {
            glThreadId = -1;
        }
    }
}

package com.cmcm.gl.engine.c3dengine;

import com.cmcm.gl.engine.core.GLThread;

import java.util.concurrent.CountDownLatch;

/**
 * Owns the GL thread and hands work to it.
 */
public class Engine3D {
    private static Engine3D instance;

    private final GLThread thread;

    private Engine3D() {
        thread = new GLThread();
        thread.start();
    }

    public static synchronized Engine3D getInstance() {
        if (instance == null) {
            instance = new Engine3D();
        }
        return instance;
    }

    /**
     * Queues the job to run on the GL thread after everything posted before it.
     */
    public void post(Runnable job) {
        thread.queue(job);
    }

    /**
     * Returns once every job posted before this call has run; at once on the GL thread itself.
     */
    public void flush() {
        if (Thread.currentThread() == thread) {
            return;
        }
        CountDownLatch done = new CountDownLatch(1);
        post(done::countDown);
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

/*
 * Runs one daemon thread that first makes an OpenGL ES 2 context current on itself, then runs
 * queued jobs one at a time, in the order they were queued. Any thread can add jobs through queue,
 * while GL calls happen inside jobs on this thread, where the context is current.
 */
package com.cmcm.gl.engine.core;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The thread that owns the GL context and runs the jobs queued for it, in order.
 */
public class GLThread extends Thread {
    /**
     * Id of the running GL thread, -1 before it starts.
     */
    public static long glThreadId = -1;

    /**
     * Unbounded, so queue never blocks its caller; take in run waits while the queue is empty.
     */
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    public GLThread() {
        super("GLThread");
        // A daemon thread, so the endless loop does not keep the process alive.
        setDaemon(true);
    }

    public void queue(Runnable job) {
        queue.add(job);
    }

    @Override
    public void run() {
        glThreadId = getId();
        // Done before the loop so every job's GL calls find a current context.
        makeContextCurrent();
        try {
            while (true) {
                // A job that throws ends the loop and the thread.
                queue.take().run();
            }
        } catch (InterruptedException e) {
            // Only an interrupt while waiting in take ends the loop normally.
            glThreadId = -1;
        }
    }

    /**
     * Makes an OpenGL ES 2 context current on this thread, over a 1x1 pbuffer surface.
     */
    private static void makeContextCurrent() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // Writes the major version to version[0] and the minor to version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one matching config; configs[0] receives it.
        EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, new int[1], 0);
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The tiny pbuffer gives eglMakeCurrent a surface; drawing goes to framebuffers bound
        // later.
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }
}

/*
 * SimplePool whose acquire and release run under one private lock, so release's duplicate check
 * and store happen as one step.
 */
package com.cmcm.gl.engine.util;

public class SynchronizedPool<T> extends SimplePool<T> {

    private final Object lock = new Object();

    public SynchronizedPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }

    @Override
    public boolean release(T element) {
        synchronized (lock) {
            return super.release(element);
        }
    }
}

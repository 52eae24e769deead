/*
 * Fixed-size, last-in, first-out store of reusable instances, capped at the size given to the
 * constructor.
 */
package com.cmcm.gl.engine.util;

public class SimplePool<T> {

    // Number of managed instances in the pool.
    private int count;
    
    // Underlying data store of managed instances.
    private final Object[] pool;

    public SimplePool(int maxPoolSize) {
        if (maxPoolSize <= 0) {
            throw new IllegalArgumentException("The max pool size must be > 0");
        }
        this.pool = new Object[maxPoolSize];
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        // Takes the instance from the top and nulls its slot; returns null when the pool is empty
        // rather than creating anything.
        if (count > 0) {
            final int lastPooledIndex = count - 1;
            Object instance = pool[lastPooledIndex];
            pool[lastPooledIndex] = null;
            count--;
            return (T) instance;
        }
        return null;
    }

    public boolean release(T instance) {
        // Duplicates are found by identity in a linear scan and throw. When the pool is full (for
        // example, size 2 holding 2), release returns false and the caller keeps the instance.
        if (contains(instance)) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (count < pool.length) {
            pool[count] = instance;
            count++;
            return true;
        }
        return false;
    }

    private boolean contains(T element) {
        for (int i = 0; i < count; i++) {
            if (pool[i] == element) {
                return true;
            }
        }
        return false;
    }
}

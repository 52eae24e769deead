/*
 * Unbounded last-in, first-out pool that falls back to the subclass's create when it is empty.
 */
package com.cmcm.gl.engine.util;

import java.util.ArrayList;

/**
 * A generic ObjectPool
 * @param <T>
 */

public abstract class ObjectPool<T> {

    private ArrayList<T> elements;

    public ObjectPool() {
        elements = new ArrayList<T>();
    }

    public abstract T create();

    public T acquire() {
        return elements.isEmpty() ? create() : elements.remove(size() - 1);
    }

    /**
     * Accepts any non-null element, including one already pooled; null throws an Error.
     */
    public boolean release(T element) {
        if(element != null) {
            elements.add(element);
            return true;
        } else {
            throw new Error("elementPool release error");
        }
    }

    public int size() {
        return elements.size();
    }
}

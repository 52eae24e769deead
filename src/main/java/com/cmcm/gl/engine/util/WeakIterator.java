/*
 * Walks a WeakHashSet's wrappers and returns their referents, which is null for an element
 * collected since the last purge; remove acts on the backing set.
 */
package com.cmcm.gl.engine.util;

import java.lang.ref.WeakReference;
import java.util.Iterator;

class WeakIterator implements Iterator {
    final Iterator delegate;
    final WeakHashSet set;

    WeakIterator(WeakHashSet set, Iterator delegate) {
        this.set = set;
        this.delegate = delegate;
    }

    public boolean hasNext() {
        return this.delegate.hasNext();
    }

    public Object next() {
        return this.set.unwrap((WeakReference) this.delegate.next());
    }

    public void remove() {
        this.delegate.remove();
    }
}

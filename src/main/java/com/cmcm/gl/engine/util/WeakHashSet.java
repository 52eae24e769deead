/*
 * Set that holds its elements weakly by storing them in the backing HashSet as WeakKey wrappers.
 * Keys wrapped in add are registered with queue, so once an element is collected its wrapper is
 * enqueued and expungeStale drops it at the next iterator, add or remove call. contains and remove
 * wrap the argument without the queue and match it through WeakKey.equals.
 */
package com.cmcm.gl.engine.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class WeakHashSet extends HashSet {

    ReferenceQueue queue = new ReferenceQueue();

    final Object unwrap(WeakReference wr) {
        return wr == null ? null : wr.get();
    }

    private final void expungeStale() {
        while (true) {
            WeakKey k = (WeakKey) this.queue.poll();
            // The stale wrapper still equals its own stored entry by identity and keeps its saved
            // hash, so remove finds it.
            if (k != null) {
                super.remove(k);
            } else {
                return;
            }
        }
    }

    public Iterator iterator() {
        expungeStale();
        return new WeakIterator(this, super.iterator());
    }

    public boolean add(Object e) {
        expungeStale();
        return super.add(WeakKey.wrap(e, this.queue));
    }

    public boolean remove(Object o) {
        boolean r = super.remove(WeakKey.wrap(o));
        expungeStale();
        return r;
    }

    public boolean contains(Object o) {
        return super.contains(WeakKey.wrap(o));
    }
}

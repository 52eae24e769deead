/*
 * Weak reference usable as a hash key: the referent's hash is saved at construction, so the key
 * stays in its bucket after the referent is collected.
 */
package com.cmcm.gl.engine.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

class WeakKey extends WeakReference {

    private int hash;

    private WeakKey(Object key) {
        super(key);
        this.hash = key.hashCode();
    }

    private WeakKey(Object key, ReferenceQueue q) {
        super(key, q);
        this.hash = key.hashCode();
    }

    static WeakKey wrap(Object o) {
        // null stays null instead of becoming a wrapper, since the constructors call hashCode on
        // the key.
        return o == null ? null : new WeakKey(o);
    }

    static WeakKey wrap(Object o, ReferenceQueue q) {
        return o == null ? null : new WeakKey(o, q);
    }

    public int hashCode() {
        return this.hash;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeakKey)) {
            return false;
        }
        Object t1 = get();
        Object t2 = ((WeakKey) o).get();
        // Keys with the same referent or equal referents match, and two cleared keys both return
        // null and so count as equal.
        if (t1 == t2) {
            return true;
        }
        return t1 != null && t2 != null && t1.equals(t2);
    }
}

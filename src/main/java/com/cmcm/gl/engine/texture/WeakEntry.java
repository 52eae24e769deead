/*
 * Holds one key-value pair of a weak-keyed hash map. The key is held through the WeakReference and
 * is put on the given queue once collected, while value, the cached hash and the next link stay
 * strong. Because the hash is fixed at construction, a cleared entry keeps its bucket position.
 */
package com.cmcm.gl.engine.texture;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Map;

// Map entry whose key is only weakly held; a null key is remembered through keyIsNull.
final class WeakEntry<K, V> extends WeakReference<K> implements Map.Entry<K, V> {
    V value;
    int hash;
    /**
     * Next entry in the same bucket chain, as followed by EntryIterator.
     */
    WeakEntry<K, V> next;
    boolean keyIsNull;

    WeakEntry(K key, V value, ReferenceQueue<K> queue) {
        super(key, queue);
        this.keyIsNull = key == null;
        // Computed once so it survives the key being cleared; a null key hashes to 0.
        this.hash = this.keyIsNull ? 0 : key.hashCode();
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        Map.Entry<?, ?> entry = (Map.Entry) o;
        Object key = super.get();
        // A cleared key reads as null, so such an entry equals only an entry whose key is null.
        if (key == null ? key != entry.getKey() : !key.equals(entry.getKey())) {
            return false;
        }
        V v = this.value;
        Object otherValue = entry.getValue();
        if (v == null) {
            return v == otherValue;
        }
        return v.equals(otherValue);
    }

    @Override
    public K getKey() {
        return super.get();
    }

    @Override
    public V getValue() {
        return this.value;
    }

    @Override
    public int hashCode() {
        // Example: key hash 7 and value hash 3 give 10; a null value adds 0.
        return (this.value == null ? 0 : this.value.hashCode()) + this.hash;
    }

    @Override
    public V setValue(V object) {
        V result = this.value;
        this.value = object;
        return result;
    }

    @Override
    public String toString() {
        return super.get() + "=" + this.value;
    }
}

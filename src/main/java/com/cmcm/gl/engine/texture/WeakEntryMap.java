/*
 * A chained hash map whose entries hold their keys through weak references registered with one
 * reference queue. Every get, put, size and entry iteration first drains that queue and unlinks
 * the entries whose keys were collected, so size counts live entries at that moment. The table
 * starts at 16 buckets and doubles when size reaches three quarters of its length. Each insert and
 * each removal bumps modCount.
 */
package com.cmcm.gl.engine.texture;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A hash map that holds its keys weakly: once a key is collected, its entry drops out.
 */
public class WeakEntryMap<K, V> extends AbstractMap<K, V> {
    WeakEntry<K, V>[] table = new WeakEntry[16];
    int modCount;
    private int size;
    private final ReferenceQueue<K> queue = new ReferenceQueue<>();

    private int indexFor(int hash) {
        // Masking the sign bit keeps the index non-negative. For example, hash -5 becomes
        // 0x7ffffffb, which mod 16 is bucket 11.
        return (hash & 0x7fffffff) % table.length;
    }

    /**
     * Removes the entries whose keys were collected.
     */
    private void expungeStale() {
        Reference<? extends K> ref;
        while ((ref = queue.poll()) != null) {
            // Only put registers references with this queue, and each one is a WeakEntry, so the
            // cast holds.
            removeEntry((WeakEntry<K, V>) ref);
        }
    }

    /**
     * Unlinks the entry; modCount grows by one when it was in the table.
     */
    void removeEntry(WeakEntry<K, V> entry) {
        // The bucket comes from the hash stored at insert, so the entry is found even after its
        // key was cleared. An entry not in the table leaves size and modCount unchanged.
        int i = indexFor(entry.hash);
        WeakEntry<K, V> prev = null;
        for (WeakEntry<K, V> e = table[i]; e != null; prev = e, e = e.next) {
            if (e == entry) {
                if (prev == null) {
                    table[i] = e.next;
                } else {
                    prev.next = e.next;
                }
                size--;
                modCount++;
                return;
            }
        }
    }

    private WeakEntry<K, V> find(Object key) {
        // A null key hashes to 0 and matches through keyIsNull, because a collected key also reads
        // as null from get().
        int hash = key == null ? 0 : key.hashCode();
        for (WeakEntry<K, V> e = table[indexFor(hash)]; e != null; e = e.next) {
            // The stored hash is compared first to skip most equals calls. A collected entry's
            // get() returns null, so equals fails and a dead entry is never matched.
            if (e.hash == hash && (key == null ? e.keyIsNull : key.equals(e.get()))) {
                return e;
            }
        }
        return null;
    }

    private void grow() {
        WeakEntry<K, V>[] old = table;
        // Each entry is pushed onto the front of its new bucket, so chain order can reverse. size
        // and modCount stay the same.
        table = new WeakEntry[old.length * 2];
        for (WeakEntry<K, V> e : old) {
            while (e != null) {
                WeakEntry<K, V> next = e.next;
                int i = indexFor(e.hash);
                e.next = table[i];
                table[i] = e;
                e = next;
            }
        }
    }

    @Override
    public V get(Object key) {
        expungeStale();
        WeakEntry<K, V> e = find(key);
        return e == null ? null : e.value;
    }

    @Override
    public V put(K key, V value) {
        expungeStale();
        WeakEntry<K, V> e = find(key);
        if (e != null) {
            // An existing key keeps its entry and only its value changes, so size and modCount
            // stay as they were.
            return e.setValue(value);
        }
        // The table grows before the insert. With 16 buckets, adding a key when size is 12 doubles
        // the table to 32.
        if (size >= table.length * 3 / 4) {
            grow();
        }
        e = new WeakEntry<>(key, value, queue);
        int i = indexFor(e.hash);
        e.next = table[i];
        table[i] = e;
        size++;
        modCount++;
        return null;
    }

    @Override
    public int size() {
        expungeStale();
        return size;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // A view backed by the map. Its size goes through the outer size(), so that also drains
        // the queue.
        return new AbstractSet<Entry<K, V>>() {
            @Override
            public Iterator<Entry<K, V>> iterator() {
                expungeStale();
                return new EntryIterator<>(WeakEntryMap.this, entry -> entry);
            }

            @Override
            public int size() {
                return WeakEntryMap.this.size();
            }
        };
    }
}

/*
 * Walks the buckets of a WeakEntryMap in index order, following each bucket's next chain. Each
 * entry whose key is still live, or was null from the start, goes to an EntryMapper, which decides
 * what next() returns. hasNext only finds and caches the candidate; next consumes it and clears
 * the cached key so the following hasNext searches again. A change to map.modCount made outside
 * this iterator makes next and remove throw.
 */
package com.cmcm.gl.engine.texture;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

class EntryIterator<R> implements Iterator<R> {
    private WeakEntry lastReturned;
    final EntryMapper mapper;
    private WeakEntry nextEntry;
    /**
     * Strong reference to the found entry's key, held between hasNext and next so the collector
     * cannot clear that key in between; null means no key is cached.
     */
    private Object nextKey;
    final WeakEntryMap map;
    /**
     * Index of the next table slot to scan; it only grows, so each bucket is visited at most once.
     */
    private int index;
    private int expectedModCount;

    EntryIterator(WeakEntryMap map, EntryMapper mapper) {
        this.map = map;
        this.index = 0;
        this.mapper = mapper;
        this.expectedModCount = map.modCount;
    }

    @Override
    public boolean hasNext() {
        // Skip empty buckets and entries whose weak key has already been cleared.
        if (this.nextEntry == null || (this.nextKey == null && !this.nextEntry.keyIsNull)) {
            // Loops until an entry with a live key or a genuine null key is found. A cleared entry
            // is skipped by stepping to its chain successor, and an ended chain moves on to the
            // next non-empty slot.
            while (true) {
                if (this.nextEntry == null) {
                    do {
                        if (this.index >= this.map.table.length) {
                            break;
                        }
                        this.nextEntry = this.map.table[this.index++];
                    } while (this.nextEntry == null);
                    // Reached only when every remaining slot was empty.
                    if (this.nextEntry == null) {
                        return false;
                    }
                }
                this.nextKey = this.nextEntry.get();
                if (this.nextKey != null || this.nextEntry.keyIsNull) {
                    break;
                }
                this.nextEntry = this.nextEntry.next;
            }
        }
        return true;
    }

    @Override
    public R next() {
        if (this.expectedModCount != this.map.modCount) {
            throw new ConcurrentModificationException();
        } else if (hasNext()) {
            this.lastReturned = this.nextEntry;
            this.nextEntry = this.lastReturned.next;
            R result = (R) this.mapper.map(this.lastReturned);
            // Forces the next hasNext to read the following entry's key instead of treating the
            // cached one as current.
            this.nextKey = null;
            return result;
        } else {
            throw new NoSuchElementException();
        }
    }

    @Override
    public void remove() {
        if (this.expectedModCount != this.map.modCount) {
            throw new ConcurrentModificationException();
        } else if (this.lastReturned == null) {
            throw new IllegalStateException();
        } else {
            this.map.removeEntry(this.lastReturned);
            this.lastReturned = null;
            // Only a removal through this iterator raises expectedModCount. lastReturned was
            // cleared above, so a second remove without next throws IllegalStateException.
            this.expectedModCount++;
        }
    }
}

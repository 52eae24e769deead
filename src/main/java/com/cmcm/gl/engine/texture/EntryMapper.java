/*
 * Converts each map entry into the item EntryIterator returns from next().
 */
package com.cmcm.gl.engine.texture;

import java.util.Map;

interface EntryMapper<R, K, V> {
    R map(Map.Entry<K, V> entry);
}

/*
 * LinkedHashMap in access order that drops the least recently used entry whenever an insertion
 * pushes its size above the capacity.
 */
package com.ti.ccstudio.grace.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class FixedSizeCache<Key, Value> extends LinkedHashMap<Key, Value> {
	private int maxCacheSize;

	private static final long serialVersionUID = 1L;

	public FixedSizeCache(int capacity) {
		// The initial table is about capacity / 0.75 (100 gives 133); true selects access order,
		// so a get counts as use and affects which entry is evicted.
		super((int)(capacity * 1.33 + 0.999), 0.75f, true);
		maxCacheSize = capacity;
	}

	@Override
    protected boolean removeEldestEntry(Map.Entry<Key, Value> eldest) {
		if (size() > maxCacheSize) {
            return true;
        }
		
		return false;
	}
}

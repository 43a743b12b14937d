package com.ti.dvt.server4;

import com.ti.ccstudio.grace.data.FixedSizeCache;

/**
 * A map of at most maxEntries entries that drops the least recently used one;
 * the same cache as grace's FixedSizeCache.
 */
public class LRUCache<K, V> extends FixedSizeCache<K, V> {
	private static final long serialVersionUID = 1L;

	public LRUCache(int maxEntries) {
		super(maxEntries);
	}
}

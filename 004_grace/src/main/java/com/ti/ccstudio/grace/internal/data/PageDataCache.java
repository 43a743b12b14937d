package com.ti.ccstudio.grace.internal.data;

import com.ti.ccstudio.grace.data.FixedSizeCache;
import com.ti.ccstudio.grace.data.IFileLocator;

import java.io.File;

/**
 * Keeps the most recently parsed page description files; a file is parsed again
 * when it has changed since.
 */
public class PageDataCache {

	private final FixedSizeCache<File, PageDataParser> parsers;

	public PageDataCache(int size) {
		parsers = new FixedSizeCache<File, PageDataParser>(size);
	}

	/** @return the pages of {@code file}, parsed now if not cached or out of date */
	public PageDataParser getParser(File file, IFileLocator locator) {
		PageDataParser parser = parsers.get(file);
		if (parser == null || parser.isStale()) {
			parser = new PageDataParser(this, file.lastModified());
			parser.loadPages(file, locator);
			parsers.put(file, parser);
		}
		return parser;
	}
}

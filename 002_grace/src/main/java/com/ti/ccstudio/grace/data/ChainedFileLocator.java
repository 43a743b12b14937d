/*
 * Tries the first locator and falls back to the second when the first returns null or a path that
 * does not exist.
 */
package com.ti.ccstudio.grace.data;

import java.io.File;

public class ChainedFileLocator extends AbstractFileLocator {
	private IFileLocator firstLocator;
	private IFileLocator secondLocator;

	public ChainedFileLocator(IFileLocator first, IFileLocator second) {
		super();
		firstLocator = first;
		secondLocator = second;
	}

	@Override
	public File getAbsolutePath(File filename) {
		File absolutePath = firstLocator.getAbsolutePath(filename);
		// The second locator's result is returned without checks, so it may also be missing or
		// null.
		if (absolutePath == null || !absolutePath.exists()) {
			absolutePath = secondLocator.getAbsolutePath(filename);
		}
		return absolutePath;
	}
}

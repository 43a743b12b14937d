/*
 * Resolves a file against the process working directory with File.getAbsoluteFile and does not
 * check that the file exists.
 */
package com.ti.ccstudio.grace.data;

import java.io.File;

public class AbsoluteFileLocator extends AbstractFileLocator {

	@Override
	public File getAbsolutePath(File inputFile) {
		return inputFile.getAbsoluteFile();
	}

}

/*
 * Resolves names through the model context's findFile. It passes the stored reference file as the
 * first argument and the requested file as the second. The context must be non-null.
 */
package com.ti.ccstudio.grace.data;

import com.ti.ccstudio.grace.adapters.IModelContext;

import java.io.File;

public class ModelFileLocator extends AbstractFileLocator {

	IModelContext context;
	private File relativeToThisFilename;

	public ModelFileLocator(File filename, IModelContext context) {
		super();
		relativeToThisFilename = filename;
		this.context = context;
	}

	@Override
	public File getAbsolutePath(File filename) {
		return context.findFile(relativeToThisFilename, filename);
	}
}

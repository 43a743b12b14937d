/*
 * Resolves names relative to the directory that holds a fixed reference file and canonicalizes the
 * result. The static helper does the work and can be used on its own.
 */
package com.ti.ccstudio.grace.data;

import java.io.File;
import java.io.IOException;

public class RelativeToFileLocator extends AbstractFileLocator {
	private File relativeToThisFilename;

	public RelativeToFileLocator(File filename) {
		super();
		relativeToThisFilename = filename;
	}

	@Override
	public File getAbsolutePath(File filename) {
		return getAbsoluteFile(filename, relativeToThisFilename);
	}

	static public File getAbsoluteFile(File filename, File relativeTo)
	{
		File filenameAbsolute = null;

		// A null filename returns null; otherwise relativeTo must be non-null.
		if (filename != null) {
		    File dirParent = relativeTo.getParentFile();

		    if (filename.isAbsolute()) {
		        filenameAbsolute = filename;
		    }
		    else {
		    	// For example, reference /p/view.xml and name img/a.png give /p/img/a.png; if the
		    	// reference has no parent, dirParent is null and the name stays relative to the
		    	// working directory.
		    	filenameAbsolute = new File(dirParent, filename.getPath());
		    }

		    // normalize it
		    try {
				// Canonicalization removes . and .. segments and resolves links; if it throws
				// IOException, the path built so far is returned as is.
				filenameAbsolute = filenameAbsolute.getCanonicalFile();
			} catch (IOException e) {
				// keep the path calculated so far
			}
		}

	    return filenameAbsolute;
	}

}

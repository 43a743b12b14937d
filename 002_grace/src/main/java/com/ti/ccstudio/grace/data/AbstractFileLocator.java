/*
 * Base locator that funnels the String and URL variants into the single abstract File-to-File
 * resolution, so subclasses only supply getAbsolutePath(File). It also builds a not-found message
 * that names the directory where the resolved path was expected.
 */
package com.ti.ccstudio.grace.data;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractFileLocator implements IFileLocator {
	
	@Override
	public URL getAbsoluteURL(String filename) {
		try {
			// A MalformedURLException produces null instead of an exception; if getAbsolutePath
			// returns null, this line throws NullPointerException.
			return getAbsolutePath(filename).toURI().toURL();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public URL getAbsoluteURL(File filename) {
		try {
			File absoluteFile = getAbsolutePath(filename);
			URL url = absoluteFile.toURI().toURL();
			return url;
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public File getAbsolutePath(String filename) {
		File file = new File(filename);
		return getAbsolutePath(file);
	}

	public String composeFileNotFoundErrMsg(String filename) {
		return composeFileNotFoundErrMsg(new File(filename));
	}

	public String composeFileNotFoundErrMsg(File filename) {
		StringBuilder sb = new StringBuilder();
		// The directory named is the parent of the resolved path, so a relative locator with input
		// img/a.png names the resolved img directory; if the path has no parent, the message shows
		// null.
		sb.append("The file \"")
			.append(filename)
			.append("\" cannot be found.  To be honest, I was expecting it to be located in the directory \"")
			.append(getAbsolutePath(filename).getParent())
			.append("\", but I could not find it there.");
		return sb.toString();
	}
}

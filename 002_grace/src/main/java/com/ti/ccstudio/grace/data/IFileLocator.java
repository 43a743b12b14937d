/*
 * Turns File or String names into absolute Files or URLs, and builds a message for a file that
 * cannot be found.
 */
package com.ti.ccstudio.grace.data;

import java.io.File;
import java.net.URL;

public interface IFileLocator {
	File getAbsolutePath(File filename);
	File getAbsolutePath(String filename);
	URL getAbsoluteURL(String filename);
	URL getAbsoluteURL(File filename);
	String composeFileNotFoundErrMsg(File filename);
	String composeFileNotFoundErrMsg(String filename);
}

package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;

/**
 * An executable a package builds, and the configuration script it is configured by.
 */
public class ExecutableFile {

	private final String exeName;
	private final File cfgFile;

	public ExecutableFile(String exeName, File cfgFile) {
		this.exeName = exeName;
		this.cfgFile = cfgFile;
	}

	public String getExeName() {
		return exeName;
	}

	public File getCfgFile() {
		return cfgFile;
	}
}

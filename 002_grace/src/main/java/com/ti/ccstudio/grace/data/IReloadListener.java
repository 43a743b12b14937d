package com.ti.ccstudio.grace.data;

import java.io.File;

public interface IReloadListener {
	// the file parameter must be in absolute location format (not relative)
	void onReload(File absoluteFilename);
}

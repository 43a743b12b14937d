package org.eclipse.rtsc.xdctools.model.ui.views.filters;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders of a repository that are packages (they hold a package.xdc) or hold packages
 * further down, e.g. the "ti" of "ti/sysbios". Hidden folders, the generated "package" folder of a
 * package and the repository root itself are left out.
 */
public class PackageDirectoryFilter implements FileFilter {

	private final File root;

	public PackageDirectoryFilter(File root) {
		this.root = root;
	}

	@Override
	public boolean accept(File file) {
		if (!file.isDirectory() || file.getName().startsWith(".") || file.equals(root)) {
			return false;
		}
		if (file.getName().equals("package") && new File(file.getParentFile(), "package.xdc").exists()) {
			return false;
		}
		return holdsPackage(file);
	}

	private boolean holdsPackage(File dir) {
		if (new File(dir, "package.xdc").exists()) {
			return true;
		}
		File[] subs = dir.listFiles();
		if (subs != null) {
			for (File sub : subs) {
				if (sub.isDirectory() && !sub.getName().startsWith(".") && holdsPackage(sub)) {
					return true;
				}
			}
		}
		return false;
	}
}

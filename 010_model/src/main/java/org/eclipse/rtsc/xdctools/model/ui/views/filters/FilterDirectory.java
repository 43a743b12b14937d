package org.eclipse.rtsc.xdctools.model.ui.views.filters;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;

/**
 * Hides the folders and packages in a directory (the directory itself included); with no
 * directory everything shows. The model database is the one of the viewer's objects.
 */
public class FilterDirectory extends ViewerFilter {
	private String dir;

	public FilterDirectory(ModelDB modelDB, String dir) {
		this.dir = (dir == null) ? null : canonical(new File(dir));
	}

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		File file = null;
		if (element instanceof FileObject) {
			file = ((FileObject) element).getFile();
		}
		else if (element instanceof ModelPackage && ((ModelPackage) element).getSpecPkg() != null) {
			file = new File(((ModelPackage) element).getSpecPkg().getBaseDir());
		}
		if (dir == null || file == null) {
			return true;
		}
		String path = canonical(file);
		return !(path.equals(dir) || path.startsWith(dir + File.separator));
	}

	private static String canonical(File f) {
		try {
			return f.getCanonicalPath();
		} catch (IOException e) {
			return f.getAbsolutePath();
		}
	}
}

/*
 * Shows the file system as a tree of directories only. The top level is always the file-system
 * roots, whatever the input, and each directory's children are its subdirectories.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PackageSearchContentProvider implements ITreeContentProvider {
    /**
     * Keeps only directories, so plain files never appear as nodes.
     */
    FileFilter filter = new FileFilter() {
        public boolean accept(File pathname) {
            return pathname.isDirectory();
        }
    };

    public Object[] getChildren(Object parentElement) {
        Object children[] = null;
        if (parentElement instanceof File) {
            // listFiles returns null when the path is not a readable directory, and that null is
            // passed back to the viewer unchanged.
            children = ((File) parentElement).listFiles(filter);
        }
        return children;
    }

    public Object getParent(Object element) {
        File parent = null;
        if (element instanceof File) {
            parent = ((File) element).getParentFile();
        }
        return parent;
    }

    public boolean hasChildren(Object element) {
        boolean hasChildren = false;
        if (element instanceof File) {
            // Lists the directory again on every check, so each expandability test reads the disk.
            File children[] = ((File) element).listFiles(filter);
            if (children != null && children.length > 0) {
                hasChildren = true;
            }
        }
        return hasChildren;
    }

    public Object[] getElements(Object inputElement) {
        // The input element is ignored.
        return File.listRoots();
    }

    public void dispose() {
        // nothing to dispose
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // no hooks
    }
}

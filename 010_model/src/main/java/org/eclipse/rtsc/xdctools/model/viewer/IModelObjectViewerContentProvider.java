package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * The content of a model object tree viewer: the tree under an (invisible) root object.
 */
public interface IModelObjectViewerContentProvider extends ITreeContentProvider {

    public ModelObject getRoot();

    /** Makes a root of the default root name with the viewer's factory. */
    public void initialize();

    public void setDefaultRoot(String defaultRoot);

    public IModelObjectTreeViewerAdapter getTreeViewer();

    /** Sets the viewer if none is set yet; returns whether it was set. */
    public boolean setTreeViewer(IModelObjectTreeViewerAdapter viewer);
}

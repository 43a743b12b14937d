/*
 * Declares what the helpers of a model object tree call on the tree they serve.
 * ModelObjectDragSource takes the SWT tree from getViewer and the dragged objects from
 * getSelectedObjects. A content provider is tied to one implementer through setTreeViewer. Drop
 * listeners added with registerDropListener are the ones notifyDropListeners can reach.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.ui.IWorkbenchSite;

/**
 * A tree viewer of model objects: its root, selection, owner, site, factory, filters, drag
 * source and drop listeners.
 */
public interface IModelObjectTreeViewerAdapter {

    public ModelObjectFactory getModelObjectFactory();

    public void setModelObjectFactory(ModelObjectFactory modelObjectFactory);

    public IModelObjectTreeOwner getOwner();

    public void setOwner(IModelObjectTreeOwner owner);

    public IWorkbenchSite getSite();

    public TreeViewer getViewer();

    public ModelObject getViewerRoot();

    /**
     * ModelObjectDragSource starts a drag only when this array is non-empty and every entry is a
     * module, and it sends this same array as the drag data.
     */
    public ModelObject[] getSelectedObjects();

    public void hookDragSource();

    public ModelPackage findPackage(String pkgName);

    public ViewerFilter findFilter(String filterType);

    public void registerDropListener(IModelObjectTreeViewerDropListener listener);

    public void notifyDropListeners(ModelObject[] droppedObjects);

    public void dispose();
}

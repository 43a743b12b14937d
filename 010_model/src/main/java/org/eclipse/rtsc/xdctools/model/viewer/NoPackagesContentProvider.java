/*
 * Wraps another content provider and removes package levels from the tree: wherever the delegate
 * returns a package node, that node's own flattened children or elements take its place,
 * recursively. All other calls pass straight through to the delegate, including parent lookups,
 * root handling and disposal.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;

/**
 * Content Provider that returns a 'flattened' ( no packages ) tree of
 * children of the visible root provided by the delegate
 */
public class NoPackagesContentProvider implements IModelObjectViewerContentProvider {

  private IModelObjectViewerContentProvider delegate;

  /**
   * Construct a 'NoPackages' content provider backed by the specified delegate
   * @param delegate content provider supplying the actual data
   */
  public NoPackagesContentProvider(IModelObjectViewerContentProvider delegate) {
    this.delegate = delegate;
  }

  @Override
  public Object[] getChildren(Object parentElement) {
    List<Object> list = new ArrayList<Object>();
    // Example: delegate children [pkgA, modX], with pkgA holding [modY, pkgB] and pkgB holding
    // [modZ], give [modY, modZ, modX]; the order is kept and nested packages are expanded in
    // place.
    for (Object obj : delegate.getChildren(parentElement)) {
      if (obj instanceof IModelNode && ((IModelNode)obj).isPackage()) {
       for(Object objj : getChildren((IModelNode)obj)) {
         list.add(objj);
       }
      }
      else {
        list.add(obj);
      }
    }
    return list.toArray();
  }

  @Override
  public Object getParent(Object element) {
    return delegate.getParent(element);
  }

  @Override
  public boolean hasChildren(Object element) {
    // Counts the delegate's children, packages included, without flattening them.
    if(delegate.getChildren(element).length > 0) {
      return true;
    }
    return false;
  }

  @Override
  public Object[] getElements(Object inputElement) {
    List<Object> list = new ArrayList<Object>();
    for (Object obj : delegate.getElements(inputElement)) {
      if (obj instanceof IModelNode && ((IModelNode)obj).isPackage()) {
       // Packages among the top-level elements are expanded through getElements on the package
       // itself, so nested packages at that level are flattened too.
       for(Object objj: getElements((IModelNode)obj)) {
         list.add(objj);
       }
      }
      else {
        list.add(obj);
      }
    }
    return list.toArray();
  }

  @Override
  public void dispose() {
    delegate.dispose();
  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    delegate.inputChanged(viewer, oldInput, newInput);
  }

  /**
   * Gets the delegate supplying actual data to present
   * @return delegate content provider
   */
  public IModelObjectViewerContentProvider getDelegate() {
    return delegate;
  }

  @Override
  public ModelObject getRoot() {
    return delegate.getRoot();
  }

  @Override
  public void initialize() {
    delegate.initialize();
  }

  @Override
  public void setDefaultRoot(String root) {
    delegate.setDefaultRoot(root);
  }

  @Override
  public IModelObjectTreeViewerAdapter getTreeViewer() {
    return delegate.getTreeViewer();
  }

  @Override
  public boolean setTreeViewer(IModelObjectTreeViewerAdapter viewer) {
    return delegate.setTreeViewer(viewer);
  }
}

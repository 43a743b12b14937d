/*
 * Wraps another content provider and regroups its package children under folders named by each
 * package's first dotted segment, forwarding every other call to the wrapped provider. getChildren
 * on an ordinary element asks the wrapped provider for children, replaces each package with its
 * folder and collects the folders in a shared map. getChildren on a folder lists the folder's
 * members that the wrapped provider accepts. The folder map persists across calls until the viewer
 * input changes, when the folders are emptied and dropped.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rtsc.xdctools.model.elements.ModelFolder;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;

public class PackageFolderContentProvider 
    implements IModelObjectViewerContentProvider {

    /**
     * Folders keyed by first name segment, shared by every getChildren call so packages with the
     * same prefix land in one folder.
     */
    Map <String, ModelFolder> folders = new HashMap<String, ModelFolder>();

    private IModelObjectViewerContentProvider delegate = null;

    public PackageFolderContentProvider(IModelObjectViewerContentProvider delegate) {
        this.delegate = delegate;
    }

    public ModelObject getRoot() {
        return delegate.getRoot();
    }

    public void initialize() {
        delegate.initialize();
    }

    public void setDefaultRoot(String rootPackageRegex) {
        delegate.setDefaultRoot(rootPackageRegex);
    }

    public boolean setTreeViewer(IModelObjectTreeViewerAdapter treeviewer) {
        return delegate.setTreeViewer(treeviewer);
    }

    public Object[] getChildren(Object element) {
        if(element instanceof ModelFolder){
            ArrayList <ModelObject> list = new ArrayList<ModelObject>();
            for(ModelObject obj: ((ModelFolder)element).getChildren()){
                // Requires the wrapped provider to be a CfgModelObjViewContentProvider; any other
                // type fails this cast.
                if(((CfgModelObjViewContentProvider)delegate).belongs(obj)){
                    list.add(obj);
                }
            }
            return list.toArray();
        }

        Object [] children = delegate.getChildren(element);
        // A set, so a folder holding several packages appears once; the returned order is not
        // preserved.
        HashSet <Object> results = new HashSet<Object>();

        for(Object obj: children){
            if(obj instanceof ModelPackage){
                ModelPackage pkg = (ModelPackage)obj;
                // Keeps text before the first dot, e.g. "xdc.runtime" gives "xdc"; a name without
                // a dot is used whole.
                String name = pkg.getName().replaceAll("\\..*$", "");
                ModelFolder folder = folders.get(name);
                if(folder == null){
                    folder = getTreeViewer().getModelObjectFactory().createFolder(name);
                    // The folder's model parent is the root, while its display parent is the
                    // element it was first found under.
                    folder.setParent(getRoot());
                    folder.setDisplayParent((ModelObject)element);
                    folders.put(name, folder);
                }
                folder.addChild(pkg);
                results.add(folder);
            }
            else {
                results.add(obj);
            }
        }
        return results.toArray();
    }

    public Object getParent(Object element) {
        return delegate.getParent(element);
    }

    public boolean hasChildren(Object element) {
        // Builds the full child list, which also creates and fills folders as a side effect.
        if(getChildren(element).length > 0){
            return true;
        }
        return false;
    }

    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    public void dispose() {
        delegate.dispose();
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
       // Same input means nothing to rebuild, so the folder cache is kept.
       if(oldInput == newInput){
            return;
        }
       // Empty each folder before dropping the map.
       for(ModelFolder folder: folders.values()){
            folder.clear();
        }
        folders.clear();
        delegate.inputChanged(viewer, oldInput, newInput);
    }

    @Override
    public IModelObjectTreeViewerAdapter getTreeViewer() {
        return delegate.getTreeViewer();
    }
}

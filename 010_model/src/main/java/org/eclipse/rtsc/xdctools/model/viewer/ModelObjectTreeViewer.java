/*
 * Shows a hierarchy of model objects in a JFace tree, with this viewer's own content provider,
 * label provider and hover tooltip installed when it is built. It keeps drop listeners, an owner,
 * a workbench site and a model object factory for the code that drives it. Static helpers take
 * problems, either from an annotation model or from an array, find the matching tree nodes by
 * name, id or identity, and set their image key and hover text. Nodes can be searched by name or
 * id, reselected after the tree is rebuilt, and checked for expandability under the active
 * filters. dispose tears things down in a fixed order so the model and content provider go last.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import com.ti.ccstudio.grace.ui.widgets.HoverHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelInstance;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.eclipse.rtsc.xdctools.model.elements.ModelProxy;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.elements.Problem;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.annotations.ConfigAnnotation;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchPartSite;

public class ModelObjectTreeViewer extends TreeViewer implements
        IModelObjectTreeViewerAdapter {
    /**
     * Listeners are called in the order they were added; the Vector starts with room for one and
     * does not reject duplicates.
     */
    private Vector<IModelObjectTreeViewerDropListener> dropListeners;
    /**
     * Stored here and also passed down to the model root in setOwner.
     */
    private IModelObjectTreeOwner owner = null;

    private IWorkbenchPartSite workBenchSite = null;
    private HoverHandler tooltip;

    private ModelObjectFactory modelObjectFactory;
    /**
     * Only the editor constructor sets this; with the other constructors it stays null, and that
     * null reaches ModelObjectDropTarget through hookDropTarget.
     */
    ProgramConfigurationEditor pce;

    public ModelObjectTreeViewer(Composite parent, ProgramConfigurationEditor pce) {
        super(parent);
        dropListeners = new Vector<IModelObjectTreeViewerDropListener>(1);
        // init runs before pce is assigned, so nothing reached from init can see the editor.
        init();
        this.pce = pce;
    }

    /**
     * Leaves pce null, so hookDropTarget passes null on to the drop target.
     */
    public ModelObjectTreeViewer(Composite parent, int style) {
        super(parent, style);
        dropListeners = new Vector<IModelObjectTreeViewerDropListener>(1);
        init();
    }

    protected void init() {
        // The content provider gets this viewer; getViewerRoot and dispose later depend on it
        // being an IModelObjectViewerContentProvider.
        setContentProvider(new ModelObjectViewerContentProvider(this));
        setLabelProvider(new ModelObjectViewLabelProvider());
        // Needs the control from super() to exist, which is why init is called after the
        // superclass constructor.
        tooltip = new HoverHandler(getControl().getShell());
        tooltip.activateHoverHelp(getTree());
    }

    public void registerDropListener(IModelObjectTreeViewerDropListener l) {
        // No duplicate check, so a listener added twice is notified twice per drop.
        dropListeners.add(l);
    }

    public void notifyDropListeners(ModelObject[] droppedObjects) {
        // Each listener gets the same array, one after another on the calling thread.
        for (int i = 0; i < dropListeners.size(); i++) {
            dropListeners.get(i).notifyDrop(droppedObjects);
        }
    }

    public ModelObject getViewerRoot() {
        IContentProvider prov = getContentProvider();
        // Returns null before a content provider is set or if another kind has replaced it;
        // callers such as setOwner and find treat that null as no tree.
        if (!(prov instanceof IModelObjectViewerContentProvider)) {
            return null;
        }
        return ((IModelObjectViewerContentProvider) prov).getRoot();
    }

    /**
     * @param tree - existing tree to wrap
     */
    public ModelObjectTreeViewer(Tree tree) {
        // Wraps a tree that already exists; pce stays null, as with the style constructor.
        super(tree);
        dropListeners = new Vector<IModelObjectTreeViewerDropListener>(1);
        init();
    }

    /**
     * Adds drop handling trigger to the tree viewer
     */
    public void hookDropTarget() {
        // The new drop target is not stored here, and it gets whatever pce this viewer has.
        new ModelObjectDropTarget(this, pce);
    }

    /**
     * Adds drag handling trigger to the tree viewer
     */
    public void hookDragSource() {
        new ModelObjectDragSource(this);
    }

    /**
     * Returns selected model objects
     * 
     * @return array of selected model objects or empty array if nothing
     *         selected
     */
    public ModelObject[] getSelectedObjects() {
        // Assumes a structured selection whose elements are all ModelObjects; any other element
        // fails the cast.
        IStructuredSelection sel = (IStructuredSelection) getSelection();
        ModelObject[] selObjs = new ModelObject[sel.size()];

        int index = 0;
        for (Object object : sel.toList()) {
            selObjs[index++] = (ModelObject) object;
        }
        return selObjs;
    }// getSelectedObjects()

    /**
     * Sets owner of the viewer
     * 
     * @param owner -
     *            IModelObjectTreeOwner
     */
    public void setOwner(IModelObjectTreeOwner owner) {
        this.owner = owner;
        // If root is available
        ModelObject root = getViewerRoot();
        if (root != null) {
            ModelObjectRoot mor = root.getModelObjectRoot();
            // The instanceof test also skips a null root.
            if (mor instanceof ModelObjectRoot) {
                mor.setOwner(this.owner);
            }
        }
    }

    /**
     * Returns owner of the viewer
     * 
     * @return IModelObject tree owner
     */
    public IModelObjectTreeOwner getOwner() {
        return owner;
    }

    public void setSite(IWorkbenchPartSite site) {
        workBenchSite = site;
    }

    public IWorkbenchPartSite getSite() {
        return workBenchSite;
    }

    /**
     * Finds package in the tree
     * 
     * @param pkgName -
     *            package name
     * @return ModelPackage or null
     */
    public ModelPackage findPackage(String pkgName) {
        ModelPackage pkg = null;
        // Does not search a disposed tree and returns null for it.
        if (!getTree().isDisposed()) {
            // find matches on name or id and returns the first hit, so if a non-package node with
            // the same name is met first the result is null, even when a package of that name sits
            // deeper.
            ModelObject object = find(getViewerRoot(), pkgName);
            if (object instanceof ModelPackage) {
                pkg = (ModelPackage) object;
            }
        }
        return pkg;
    }

    /**
     * @param root - object to start the search from
     * @param id -
     *            id of object to find
     * @return reference to ModelObject or null if it can't be found
     */
    public static ModelObject find(ModelObject root, String id) {
        // Searches depth first in pre-order and returns the first match; for a node named "x"
        // whose child is also named "x", the parent is returned.
        ModelObject returnObj = null;
        ModelObject object = root;

        if (object == null) {
            return returnObj;
        }
        if (object instanceof FileObject) {
            // A FileObject is swapped for its package, so both the compare and the walk over
            // children start from that package.
            object = ((FileObject) object).getPackage();
        }
        // Is it this object?
        if (object.getName().compareTo(id) == 0) {
            return object;
        }
        // ModelUnit (not proxy)
        if (object instanceof ModelUnit && !(object instanceof ModelProxy)
                && ((ModelUnit) object).getId().compareTo(id) == 0) {
            return object;
        }
        // ModelInstance
        if (object instanceof ModelInstance
                && ((ModelInstance) object).getId().compareTo(id) == 0) {
            return object;
        }
        // Any children?
        List children = object.getChildren();
        // Assumes getChildren never returns null.
        for (int i = 0; i < children.size(); i++) {
            returnObj = find((ModelObject) children.get(i), id);
            if (returnObj != null) {
                return returnObj;
            }
        }
        return returnObj;
    }

    /**
     * Highlights Tree nodes with errors or warnings
     * 
     * @param annotMdl -
     *            annotation model
     * @param viewer -
     *            tree viewer to highlight
     */
    public static void highlightTreeNodes(IAnnotationModel annotMdl,
            ModelObjectTreeViewer viewer) {
        // If annotation model or viewer is not available
        if ((viewer == null) || (annotMdl == null)) {
            return;
        }
        String msg;
        // Aggregate owner id, derived from the aggregate id
        String aggrOwnerId;
        // Aggregate id from problem object
        String aggrId = null;
        // Problem id
        String modId;
        // From aggregateId
        String pkgName = null;
        String unitName = null;
        String instId = null;
        String elemName = null;
        String selector = null;
        String imageKey = null;

        // Only ConfigAnnotations that carry a Problem are used; every other annotation is skipped.
        Iterator annoItr = annotMdl.getAnnotationIterator();
        while (annoItr.hasNext()) {
            Object obj = annoItr.next();
            if (obj instanceof ConfigAnnotation) {
                ConfigAnnotation annotation = (ConfigAnnotation) obj;
                Problem prblm = annotation.getProblem();
                // Bypass NPE
                if (prblm == null) {
                    continue;
                }
                // Parsed values are reset for each annotation so none carry over from the one
                // before.
                pkgName = null;
                unitName = null;
                instId = null;
                elemName = null;
                selector = null;
                aggrId = null;
                aggrOwnerId = null;

                modId = prblm.getModId();
                aggrId = prblm.getAggregateId();

                // Both ids are needed
                if ((modId == null) || (aggrId == null)) {
                    // A problem without a module or aggregate id is skipped; the ones after it are
                    // still handled.
                    continue;
                }

                // If aggrId has .Instance#, it could be a property
                if (aggrId.contains(".Instance#")) {
                    // For "a.b.Mod.Instance#0/prop" the owner is "a.b.Mod" and instId is
                    // "a.b.Mod.Instance#0"; without a "/", instId is the whole aggregate id.
                    aggrOwnerId = aggrId.substring(0, aggrId
                            .indexOf(".Instance#"));
                    // If aggrId has inst.configurable/selector
                    if (aggrId.contains("/")) {
                        instId = aggrId.substring(0, aggrId.indexOf("/"));
                    } else { // If aggrId has id
                        instId = aggrId;
                    }
                } else if (aggrId.contains("/")) { // If aggrId has mod.configurable/selector
                    // For "a.b.Mod/cfg" the owner is "a.b.Mod" and there is no instance.
                    aggrOwnerId = aggrId.substring(0, aggrId.indexOf("/"));
                } else {
                    aggrOwnerId = aggrId;
                }

                // Split always gives at least one part, so elemName is "prop" for the first
                // example above, and the whole id when there is no "/".
                String elemArry[] = aggrId.split("/");
                // Last part is the element name
                if (elemArry != null && elemArry.length > 0) {
                    elemName = elemArry[elemArry.length - 1];
                }

                // If aggr is selector / element
                selector = prblm.getSelector();
                imageKey = prblm.getImageKey();
                // Tooltip message
                msg = prblm.getMessage();

                pkgName = ModelDB.getPackageName(modId);
                unitName = ModelDB.getModuleName(modId);

                // If Mod and Aggr IDs are the same, search in
                // ModelObjectRoot
                if (aggrOwnerId.compareTo(modId) == 0) {

                    // Highlight Tree nodes
                    highlightTreeNodes(viewer, pkgName, unitName, instId,
                            elemName, selector, imageKey, msg);

                } else {
                    // Highlight package and unit of the module
                    highlightTreeNodes(viewer, pkgName, unitName, null, null,
                            null, imageKey, msg);
                    String moduleName = ModelDB.getModuleName(aggrOwnerId);
                    String packageName = ModelDB.getPackageName(aggrOwnerId);
                    // Highlight Tree nodes
                    highlightTreeNodes(viewer, packageName, moduleName, instId,
                            elemName, selector, imageKey, msg);
                }

            }// if Annotation Object is of ConfigAnnotation type
        }
    }// highlightTreeNodes()

    /**
     * @param probArr -
     *            Problem array
     * @param viewer -
     *            Tree viewer
     */
    public static void highlightTreeNodes(Problem probArr[],
            ModelObjectTreeViewer viewer) {
        // If viewer is not available
        if (viewer == null) {
            return;
        }
        // Problem Id to ModelObject in RootObject
        ModelObject prbId = null;
        // Problem message
        String msg = null;

        // Needs a factory already set through setModelObjectFactory; the problem id is first
        // resolved against that model.
        Model rootObj = viewer.getModelObjectFactory().getModel();
        // Compare
        ModelObject.CompareByIdentity comparator = new ModelObject.CompareByIdentity();
        for (Problem problem : probArr) {
            // Check if there is any problem with this
            prbId = rootObj.get(problem.getId());

            msg = problem.getMessage();
            int sev = problem.getSeverity();

            // Find the same object in the viewer's tree
            prbId = ModelObject.find(viewer.getViewerRoot(), prbId, comparator);

            if (prbId != null) {
                String imageKey = "";
                // Severity 2 or more gives the error image, 1 gives the warning image, and 0 or
                // less leaves the key empty, so annotate adds only the hover message.
                if (sev > 1) {
                    imageKey = "image.task_error";
                } else if (sev > 0) {
                    imageKey = "image.task_warn";
                }
                annotate(prbId, imageKey, msg);
                // Refresh the tree
                viewer.refresh(prbId);
            }
        }
    }

    private static void annotate(ModelObject prbId, String imageKey, String msg) {
        // Also rejects null, which matters because callers pass instances that may not have been
        // found.
        if (prbId instanceof ModelObject) {
            // Only error and warning keys replace the image; any other key leaves the current
            // image alone.
            if (imageKey.equals("image.task_error")
                    || imageKey.equals("image.task_warn")) {
                prbId.setImageKey(imageKey);
            }
            String hoverTxt = prbId.getHoverText();
            // If the message is not available in hover text, add it
            if (!hoverTxt.contains(msg)) {
                prbId.setHoverText(hoverTxt + "\n" + msg);
            }
        }

    }

    /**
     * Highlights the package, unit, instance and element nodes named by the
     * arguments
     * 
     * @param viewer
     * @param pkgName
     * @param unitName
     * @param instId
     * @param elemName
     * @param selector
     * @param imageKey
     * @param msg
     */
    private static void highlightTreeNodes(ModelObjectTreeViewer viewer,
            String pkgName, String unitName, String instId, String elemName,
            String selector, String imageKey, String msg) {
        // ModelObject
        ModelObject mod = null;
        ModelUnit unit = null;
        ModelInstance inst = null;
        ModelPackage pkg = null;

        // Search for Package, Unit, Instance and ModElement
        if (pkgName != null) {
            // Highlight the package
            pkg = viewer.findPackage(pkgName);
        }
        // if Package is found
        if (pkg != null) {

            annotate(pkg, imageKey, msg);

            if (unitName != null) {
                // Find Unit in this package
                List children = pkg.getChildren();
                if (children != null) {
                    unit = (ModelUnit) ModelObject.find(children, unitName);
                }
            }// if unit available
        } else {
            if (unitName != null) {
                // Find the unit
                mod = find(viewer.getViewerRoot(), pkgName + "." + unitName);
            }
            if (mod instanceof ModelUnit) {
                unit = (ModelUnit) mod;
            }
        }
        if (unit != null) {

            annotate(unit, imageKey, msg);

            List unitChild = unit.getChildren();
            // Find if there is any instance
            if (instId != null && unitChild != null) {
                // The instance is looked for only among the unit's direct children; if it is not
                // there, inst stays null and annotate does nothing.
                inst = (ModelInstance) ModelObject.find(unitChild, instId);

                annotate(inst, imageKey, msg);
            }
        } else { // if there is no unit, search for the instance globally
            if (instId != null) {
                // With no unit found, the instance is searched for from the root of the tree.
                mod = find(viewer.getViewerRoot(), instId);

                if (mod instanceof ModelInstance) {
                    inst = (ModelInstance) mod;

                    annotate(inst, imageKey, msg);

                }
            }
        }// Unit, Inst search

        // An element is marked only when the problem has both an element name and a selector.
        if (elemName != null && selector != null) {
            // Search under the instance, else under the unit, else from the
            // root

            ModelObject modObj = null;
            // Searches under the deepest node found: the instance, then the unit, then the whole
            // tree.
            if (inst != null) {
                modObj = inst;
            } else if (unit != null) {
                modObj = unit;
            } else {
                modObj = viewer.getViewerRoot();
            }

            // Element Instance String
            String elemInst = elemName + "." + selector;
            mod = ModelObject.find(modObj, elemInst);

            if (mod != null) {

                annotate(mod, imageKey, msg);

                // Refresh selector and element label
                viewer.refresh(mod);
            }
        }// Mod.element.selectorId search

    }// highlightTreeNodes()

    /**
     * Finds ViewerFilter in this viewer identified by type
     * 
     * @param filterType -
     *            filter class name
     * @return Viewer filter or null if not found
     */
    public ViewerFilter findFilter(String filterType) {
        ViewerFilter viewerFilter = null;
        ViewerFilter[] filters = getFilters();

        if (filters == null || filterType == null) {
            return viewerFilter;
        }

        // Find right filter
        for (int i = 0; i < filters.length; i++) {
            // Compares against the full class name, and if several filters match, the last one
            // wins.
            if (filterType.compareTo(filters[i].getClass().getName()) == 0) {
                viewerFilter = filters[i];
            }
        }
        return viewerFilter;
    }

    /**
     * Checks if Model object has children and filters it out
     * 
     * @param element
     * @return true/false
     */
    public boolean isExpandable(Object element) {
        ITreeContentProvider contentProvider = (ITreeContentProvider) getContentProvider();
        ViewerFilter[] filters = this.getFilters();
        // If there is no filter
        if (filters == null || filters.length == 0) {
            // With no filters, the content provider's answer is used directly.
            return contentProvider.hasChildren(element);
        } else {// If there are filters set, check all filters
            boolean expandable = false;
            for (Object child : contentProvider.getChildren(element)) {
                boolean selected = false;
                // A child counts only if every filter selects it; for example, one child failing
                // the second filter and another passing both makes the element expandable.
                for (int i = 0; i < filters.length; i++) {
                    /*
                     * If this child is selected by all of the filters, consider
                     * the element expandable
                     */
                    selected = filters[i].select(this, element, child);
                    // If object is not selected by one filter, skip it
                    if (selected == false) {
                        break;
                    }
                }
                if (selected == true) {// If there is at least one object
                    // selected by all filters
                    expandable = true;
                    break;
                }
            }
            // False when there are no children or when each child fails at least one filter.
            return expandable;
        }
    }

    /**
     * Disposes the viewer and its assets
     */
    public void dispose() {
        // Listeners and references are dropped first so nothing is notified during teardown.
        dropListeners.clear();

        owner = null;
        workBenchSite = null;

        if (tooltip != null) {
            tooltip.dispose();
            tooltip = null;
        }

        // Need to cleanup before deleting the tree
        // Also, avoid reselection on disposal
        cancelEditing();
        setSelection(TreeSelection.EMPTY);

        Tree tree = this.getTree();
        if (!tree.isDisposed()) {
            // Menu
            Menu menu = tree.getMenu();
            if (menu != null && !menu.isDisposed()) {
                // The parent menu is read before the child menu is disposed, then disposed as
                // well.
                Menu parent = menu.getParentMenu();
                menu.dispose();
                if (parent != null && !parent.isDisposed()) {
                    parent.dispose();
                }
            }
            tree.dispose();
        }

        // Now dispose the model hierarchy
        ModelObject root = this.getViewerRoot();
        if (root != null) {
            root.dispose();
        }

        // Dispose content provider
        IContentProvider contentProvider = this.getContentProvider();
        if (contentProvider != null) {
            // The content provider is disposed last, because the root lookup above depends on it.
            contentProvider.dispose();
        }
    }

    /**
     * 
     * @param selection
     * @return new selection if the reselection was performed, null otherwise
     */
    private ISelection handleInvalidSelection(ISelection selection) {
        ISelection result = null;
        // Works only for a non-empty StructuredSelection while the input is a ModelObject; only
        // the first selected element is used.
        if (!(selection.isEmpty() || !(selection instanceof StructuredSelection))) {
            Object o = getInput();
            if (o instanceof ModelObject) {
                Object e = ((StructuredSelection) selection).getFirstElement();
                if (!(e instanceof ModelObject)) {
                    return result;
                }
                ModelObject me = (ModelObject) e;
                if (!me.isDisposed()) {
                    // Looks up the node in the current tree that stands for the same live object,
                    // so a selection survives a rebuild of the tree.
                    ModelObject ne = ModelObject.find(getViewerRoot(), me); // get
                    // new
                    // selection
                    if (ne != null) {
                        result = new StructuredSelection(ne);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Override invalid selection hook to allow extended reselection policy
     */
    @Override
    protected void handleInvalidSelection(ISelection invalidSelection,
            ISelection newSelection) {
        ISelection sel = handleInvalidSelection(invalidSelection);
        if (sel != null) {
            // Sets the new selection and reveals it; when no node stands for the old one, the
            // JFace default handling is used instead.
            setSelection(sel, true);
        } else {
            super.handleInvalidSelection(invalidSelection, newSelection);
        }
    }

    public ModelObjectFactory getModelObjectFactory() {
        return modelObjectFactory;
    }

    public void setModelObjectFactory(ModelObjectFactory modelObjectFactory) {
        this.modelObjectFactory = modelObjectFactory;
    }

    public TreeViewer getViewer() {
        // Returns this viewer itself for IModelObjectTreeViewerAdapter.
        return this;
    }

}// ModelObjectTreeViewer

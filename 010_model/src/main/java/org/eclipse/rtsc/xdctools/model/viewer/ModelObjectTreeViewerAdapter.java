/*
 * Wraps a JFace TreeViewer of ModelObjects with model-aware helpers: hover help, drag and drop
 * hookup, drop-listener fan-out, selection extraction, lookups by name or id, and problem
 * highlighting. The tree's root is never stored here; it is always read from the viewer's content
 * provider, so lookups, owner propagation and disposal only work once a content provider
 * implementing IModelObjectViewerContentProvider is set. The static highlightTreeNodes pair turns
 * each problem annotation into package, module, instance and element targets, finds them with find
 * and ModelObject.find, and marks them through annotate. dispose tears down listeners, hover help,
 * menus, tree, root and content provider in that order.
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
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelInstance;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.elements.Problem;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.annotations.ConfigAnnotation;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchSite;

/**
 *  This class provides a model object adapter to be attached to the JFace Tree viewer
 */
public class ModelObjectTreeViewerAdapter implements IModelObjectTreeViewerAdapter{
  /**
   * Viewer to adapat
   */
  private TreeViewer viewer;
  /**
   * List of all registered drop listeners
   */
  private Vector<IModelObjectTreeViewerDropListener> dropListeners = new Vector<IModelObjectTreeViewerDropListener>(1);
  /**
   *  owner of this tree
   */
  private IModelObjectTreeOwner owner= null;
  private IWorkbenchSite workBenchSite = null;  //  may be null

  /**
   * Factory that the content provider's initialize() uses to build a default root; it stays null
   * until setModelObjectFactory is called.
   */
  private ModelObjectFactory modelObjectFactory;
  /**
   * Hover help attached to the tree in init and released in dispose.
   */
  private HoverHandler tooltip = null;

  /**
   * Construct a ModelObject Tree Viewer Adapter for this Tree Viewer
   * @param viewer the TreeViewer
   */
  public ModelObjectTreeViewerAdapter(TreeViewer viewer) {
    this.viewer = viewer;
    // init reads the viewer's control and tree, so the viewer must be non-null and its control
    // already created.
    this.init();
  }

  /**
   * Initializes the treeviewer adapter
   */
  protected void init() {
    // The hover handler is bound to the tree's shell and then activated for the tree itself.
    this.tooltip = new HoverHandler(this.viewer.getControl().getShell());
    this.tooltip.activateHoverHelp(this.viewer.getTree());
  }


  /**
   * Register a drop listener
   * @param listener listener that wants to be notified of 'drop' events
   */
  public void registerDropListener(IModelObjectTreeViewerDropListener listener){
    this.dropListeners.add(listener);
  }


  /**
   * Notify all drop listeners of a drop
   * @param objs drop model objects
   */
  public void notifyDropListeners(ModelObject[] objs){
    // Listeners are called in registration order with the same array; a listener registered twice
    // is notified twice, since the Vector keeps duplicates.
    for(int i=0; i<this.dropListeners.size(); i++){
      this.dropListeners.get(i).notifyDrop(objs);
    }
  }


  /**
   * Gets the root of the resource tree
   * @return ModelObject that represents the root of the tree
   */
  public ModelObject getViewerRoot() {
    IContentProvider cp  = viewer.getContentProvider();
    // Any other provider, or none, yields null, which findPackage and highlightTreeNodes pass on
    // to find, where a null start returns null.
    if (!(cp instanceof IModelObjectViewerContentProvider)) {
      return null;
    }
    else {
      IModelObjectViewerContentProvider mp = (IModelObjectViewerContentProvider)cp;
      return mp.getRoot();
    }
  }

  /**
   * Makes the ModelObjectTreeViewer a drop target.
   * @param editor GRACE Configurator
   */
  public void hookDropTarget(ProgramConfigurationEditor editor){
    // The created drop target is not referenced afterwards.
    new ModelObjectDropTarget(this.viewer, editor);
  }

  /**
   * Makes the ModelObjectTreeViewer a drag source.
   */
  public void hookDragSource(){
    new ModelObjectDragSource(this);
  }

  /**
   * Return an array of the selected objects in this tree viewer
   * @return selected objects
   */
  public ModelObject[] getSelectedObjects(){
    // The cast assumes a structured selection, and every selected element must be a ModelObject or
    // the cast in the loop throws ClassCastException; an empty selection gives a zero-length
    // array.
    IStructuredSelection selection = (IStructuredSelection)this.viewer.getSelection();
    ModelObject mobjs[] = new ModelObject[selection.size()];
    Iterator iterator = selection.iterator();
    int i = 0;
    while(iterator.hasNext()){
      mobjs[i++] = (ModelObject)iterator.next();
    }
    return mobjs;
  }

  /**
   * Sets the edit part 'owner' for this tree adapter
   * @param owner the tree adapter owner
   */
  public void setOwner(IModelObjectTreeOwner owner) {
    this.owner = owner;
    // The owner is also pushed into the root's ModelObjectRoot, so it reaches the model only if
    // the content provider already has a root; called before that, the owner is stored here alone.
    ModelObject viewerRoot = this.getViewerRoot();
    if( null != viewerRoot) {
      ModelObjectRoot root = viewerRoot.getModelObjectRoot();
      // This instanceof test also filters out a null root.
      if (root instanceof ModelObjectRoot) {
        root.setOwner(this.owner);
      }
    }
  }


  /**
   * Gets the tree viewer adapter owner
   * @return the tree viewer adapter owner
   */
  public IModelObjectTreeOwner getOwner(){
    return this.owner;
  }

  /**
   * Sets the tree viewer site
   * @param site the workbench site of the tree viewer
   */
  public void setSite(IWorkbenchSite site) {
    this.workBenchSite = site;
  }

  /**
   * Gets the wordbench site of the tree viewer
   * @return the workbench site
   */
  public IWorkbenchSite getSite() {
    return this.workBenchSite;
  }

  /**
   * Find a package name in the tree
   * @param mid package name
   * @return the ModelObject found
   */
  public ModelPackage findPackage(String mid) {
    ModelPackage mp = null;
    // A disposed tree returns null without searching.
    if(!this.viewer.getTree().isDisposed()) {
      ModelObject mobj = find(this.getViewerRoot(), mid);
      if (mobj instanceof ModelPackage) {
        mp = (ModelPackage)mobj;
      }
    }
    return mp;
  }


  /**
   * Find a model object in this tree viewer
   * @param mobj mode object in the tree
   * @param name object name
   * @return the ModelObject found
   */
  public static ModelObject find(ModelObject mobj, String name) {
    ModelObject foundObject = null;
    if (mobj == null) {
      return foundObject;
    }
    // A FileObject stands for its package: matching and the descent below start from the package
    // instead.
    if(mobj instanceof FileObject) {
      mobj = ((FileObject)mobj).getPackage();
    }
    // Checks run in order: name, then a ModelUnit's id, then a ModelInstance's id, and a node
    // matching by name is returned without searching its children. Otherwise the search goes
    // depth-first through children in list order and the first match wins, so of two nodes
    // matching 'p.M' under different packages, the one under the earlier package is returned.
    if (mobj.getName().compareTo(name) == 0) {
      foundObject = mobj;
    }
    else if ( (mobj instanceof ModelUnit)
              && (((ModelUnit)mobj).getId().compareTo(name) == 0)) {
      return mobj;
    }
    else if ( (mobj instanceof ModelInstance)
        && (((ModelInstance)mobj).getId().compareTo(name) == 0)) {
      return mobj;
    }
    else {
      List l = mobj.getChildren();
      for (int i =0; i<l.size(); i++) {
        foundObject = find((ModelObject)l.get(i), name);
        if (foundObject != null){
          return foundObject;
        }
      }
    }
    return foundObject;
  }


  /**
   * Highlight objects in tree viewer with problems
   * @param amodel annotation model holding the problem annotations
   * @param viewer ModelObject tree viewer
   */
  public static void highlightTreeNodes(IAnnotationModel amodel, ModelObjectTreeViewer viewer) {
    if (null == viewer) {
      return;
    }

    // Each ConfigAnnotation carrying a Problem is turned into tree targets; other annotations, and
    // annotations without a problem, are skipped.
    Iterator annotationIterator = amodel.getAnnotationIterator();
    while (annotationIterator.hasNext()) {
      Object annotObj  = annotationIterator.next();

      if (!(annotObj instanceof ConfigAnnotation)) {
        continue;
      }
      ConfigAnnotation probAnnotation = (ConfigAnnotation)annotObj;
      Problem prob = probAnnotation.getProblem();
      if (prob == null) {
        continue;
      }
      String modid = null;
      String packageId = null;
      String aggregateId = null;
      String moduleName = null;
      String moduleId = null;
      String instanceName = null;
      String elementName = null;
      String selector = null;
      String imageKey = null;
      String message = null;

      modid = prob.getModId();
      aggregateId = prob.getAggregateId();

      if (modid == null || aggregateId == null){
        continue;
      }

      // Parsing the aggregate id: 'p.M.Instance#0/elem' gives moduleId 'p.M', instanceName
      // 'p.M.Instance#0' and elementName 'elem', while 'p.M/cfg' gives moduleId 'p.M', no instance
      // and elementName 'cfg'. Without a slash, the whole id also becomes the element name,
      // because split then returns a single piece.
      if (aggregateId.contains(".Instance#")) {
        moduleId = aggregateId.substring(0, aggregateId.indexOf(".Instance#"));
        if (aggregateId.contains("/")) {
          instanceName = aggregateId.substring(0, aggregateId.indexOf("/"));
        }
        else {
          instanceName = aggregateId;
        }
      }
      else {
        if (aggregateId.contains("/")) {
          moduleId = aggregateId.substring(0, aggregateId.indexOf("/"));
        }
        else {
          moduleId = aggregateId;
        }
      }
      String[] arr = aggregateId.split("/");
      if (arr != null && arr.length >0) {
        elementName = arr[arr.length - 1];
      }


      selector = prob.getSelector();
      imageKey = prob.getImageKey();
      message = prob.getMessage();

      // When the problem's module is the one the aggregate belongs to, a single call marks
      // package, module, instance and element together.
      if (moduleId.compareTo(modid) == 0){
        packageId = ModelDB.getPackageName(modid);
        moduleName = ModelDB.getModuleName(modid);
        highlightTreeNodes(viewer, packageId, moduleName, instanceName,
            elementName, selector, imageKey, message);
      }
      else{
        // Otherwise the problem's own module gets only a package and module mark, and the
        // aggregate's module then gets the full instance and element mark, so both contexts carry
        // the same image and message.
        packageId = ModelDB.getPackageName(modid);
        moduleName = ModelDB.getModuleName(modid);
        //first highlight the module context
        highlightTreeNodes(viewer, packageId, moduleName, null,
            null, null, imageKey, message);
        //now highlight the instance context
        packageId = ModelDB.getPackageName(moduleId);
        moduleName = ModelDB.getModuleName(moduleId);
        highlightTreeNodes(viewer, packageId, moduleName, instanceName,
            elementName, selector, imageKey, message);
      }
    }
  }


  /**
   * Annotate a ModelObject
   * @param mobject mobject to annotate
   * @param imageKey image key
   * @param message annotation string
   */
  private static void annotate(ModelObject mobject, String imageKey, String message) {
    // A null mobject fails this instanceof test and is skipped, which matters because the lookups
    // in highlightTreeNodes can return null.
    if (mobject instanceof ModelObject) {
      // an error image is never replaced
      if(mobject.getImageKey().compareTo("image.task_error") != 0) {
        mobject.setImageKey(imageKey);
      }
      String hoverTextStr = mobject.getHoverText();
      // The message is appended on its own line only if the hover text does not already contain
      // it, so highlighting the same annotations again does not repeat messages.
      if (!hoverTextStr.contains(message)) {
        mobject.setHoverText(hoverTextStr + "\n" + message);
      }
    }
  }

  /**
   * Highlight all tree nodes that represent the specified data
   * @param viewer ModelObject tree viewer
   * @param packageId package name
   * @param moduleName module name
   * @param instanceName instance name
   * @param elementName element name
   * @param selector selector tag
   * @param imageKey image key to be used for the annotation
   * @param message annotation message
   */
  private static void highlightTreeNodes(ModelObjectTreeViewer viewer, String packageId,
      String moduleName, String instanceName, String elementName,
      String selector, String imageKey, String message) {
    ModelObject obj = null;
    ModelUnit moduleObj = null;
    ModelInstance instanceObj = null;
    ModelPackage packageObj = null;
    // The lookup cascades: the package by name, then the module among its children; when no
    // package is found, the module is searched tree-wide by the qualified id packageId + '.' +
    // moduleName.
    if (null != packageId) {
      packageObj = viewer.findPackage(packageId);
    }
    if (null != packageObj) {
      annotate((ModelObject)packageObj, imageKey, message);
      if (null != moduleName) {
        List mList = packageObj.getChildren();
        if (null != mList) {
          moduleObj = (ModelUnit) ModelObject.find(mList, moduleName);
        }
      }
    }
    else {
      obj = null;
      if (null != moduleName) {
        obj = ModelObjectTreeViewerAdapter.find(viewer.getViewerRoot(), packageId + "." + moduleName);
      }
      if (obj instanceof ModelUnit) {
        moduleObj = (ModelUnit)obj;
      }
    }
    // The instance is looked for under the found module first, and tree-wide by name only when no
    // module was found.
    if (null != moduleObj) {
      annotate((ModelObject)moduleObj, imageKey, message);

      List iList = moduleObj.getChildren();
      if (instanceName != null && iList != null) {
        instanceObj = (ModelInstance) ModelObject.find(iList, instanceName);
        annotate(instanceObj, imageKey, message);
      }
    }
    else if (instanceName != null) {
      obj = ModelObjectTreeViewerAdapter.find(viewer.getViewerRoot(), instanceName);
      if (obj instanceof ModelInstance) {
        instanceObj = (ModelInstance)obj;
        annotate(instanceObj, imageKey, message);
      }
    }
    // An element needs both a name and a selector and is searched as elementName + '.' + selector
    // under the instance, else the module, else the whole root; for example, element 'cfg' with
    // selector 'a' is found as 'cfg.a'. Only this element node is refreshed in the viewer here.
    if (elementName != null && selector != null) {
      ModelObject parent = instanceObj != null? instanceObj : moduleObj;
      if (parent == null) {
        parent = viewer.getViewerRoot();
      }
      obj = ModelObject.find(parent, elementName + "." +selector);
      if (obj != null) {
        annotate(obj, imageKey, message);
        viewer.refresh(obj);
      }
    }
  }



  /**
   * Looks up a filter of the specified class in this tree viewer
   * @param filterClassName class name of the viewer filter
   * @return the matching filter registered in this tree viewer, or null
   */
  public ViewerFilter findFilter(String filterClassName) {
    ViewerFilter viewerFilter = null;
    // If several filters share the class name, the last one in the viewer's order is returned; a
    // null name or a null filter array gives null.
    ViewerFilter[] viewerFilters = viewer.getFilters();
    if (viewerFilters == null || filterClassName == null) {
      return viewerFilter;
    }
    for (int i = 0 ; i < viewerFilters.length; i++) {
      if (filterClassName.compareTo(viewerFilters[i].getClass().getName()) == 0) {
        viewerFilter = viewerFilters[i];
      }
    }
    return viewerFilter;
  }


  public void dispose() {
    // Listener and reference fields are cleared first, so nothing reaches the owner or the site
    // during teardown.
    dropListeners.clear();
    owner = null;
    this.workBenchSite = null;

    if(tooltip != null) {
      this.tooltip.dispose();
      this.tooltip = null;
    }
    // Editing is cancelled and the selection emptied while the tree widget still exists.
    viewer.cancelEditing();
    viewer.setSelection(TreeSelection.EMPTY);

    Tree tree = viewer.getTree();
    if (!tree.isDisposed() ) {
      // Dispose the context menu and its parent menu
      Menu menu = tree.getMenu();
      if ((menu != null) && !(menu.isDisposed())) {
        // The parent is fetched before the menu is disposed, because a disposed SWT widget can no
        // longer be queried.
        Menu parentMenu = menu.getParentMenu();
        menu.dispose();
        if ((parentMenu != null) && !parentMenu.isDisposed()) {
          parentMenu.dispose();
        }
      }
      tree.dispose();
    }

    // The root is read through the content provider and disposed before the provider itself is
    // disposed.
    ModelObject invisibleRoot = getViewerRoot();
    if (invisibleRoot != null) {
      invisibleRoot.dispose();
    }
    IContentProvider icp = viewer.getContentProvider();
    if (icp != null) {
      icp.dispose();
    }
  }

  /**
   * Handin an invalid selection; a selection object that is no longer part
   *  of the associated model tree
   * @param selection invalid selection
   * @return the new selection
   *
   */
  private ISelection handleInvalidSelection(ISelection selection) {
    // Returns a selection holding the element's current counterpart in the model tree when the
    // first selected element can still be found there; every other case returns null.
    if (!selection.isEmpty()) {
      if( (selection instanceof StructuredSelection) && ( viewer.getInput() instanceof ModelObject) ) {
        boolean clear = false;
        Object element = ((StructuredSelection)selection).getFirstElement();
        if (element instanceof ModelObject) {
          ModelObject wsObj = ModelObject.find( getViewerRoot(), (ModelObject) element);
          if(wsObj != null) {
            return new StructuredSelection(wsObj);
          }
          else{
            clear = true;
          }
        }
        else{
          clear = true;
        }
        if (clear) {
          // The resource no longer exists...
          return null;
        }
      }
    }
    return null;
  }

  /**
   * Gets the model object factory this treeviewer adapter uses
   * @return model object factory
   */
  public ModelObjectFactory getModelObjectFactory() {
    return modelObjectFactory;
  }

  /**
   * Sets the model object factory for this treeviewer adapter
   * @param modelObjectFactory model object factory
   */
  public void setModelObjectFactory(ModelObjectFactory modelObjectFactory) {
    this.modelObjectFactory = modelObjectFactory;
  }

  /**
   * Get the tree viewer for this model adapter
   * @return the associated tree viewer
   */
  public TreeViewer getViewer(){
    return this.viewer;
  }

}

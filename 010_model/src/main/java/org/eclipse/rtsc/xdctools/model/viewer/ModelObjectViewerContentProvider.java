/*
 * Feeds a JFace tree from a ModelObject model whose top node, the invisible root, is never shown;
 * only its children appear. The root either comes from a ModelObjectRoot viewer input or is built
 * lazily through the adapter's factory, and the adapter's owner, when it is a change listener, is
 * kept registered on the current root only. Every node whose children are requested gets an
 * internal listener that refreshes the viewer on additions, and all of these are unregistered
 * whenever the input changes or the provider is disposed. Module and instance references with no
 * children of their own show the children of the object they dereference to.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rtsc.xdctools.model.elements.DisposedListenerException;
import org.eclipse.rtsc.xdctools.model.elements.IModelObjectChangeListener;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;

/**
 * This class in the content provider for the ModelObjectTreeViewer
 */
public class ModelObjectViewerContentProvider
  implements ITreeContentProvider, IModelObjectViewerContentProvider{

  /**
   * root model object
   */
  protected ModelObject invisibleRoot = null;
  /**
   * Adapter used for the owner, the factory and refreshes; setTreeViewer refuses to replace a
   * non-null value, and dispose clears it.
   */
  protected IModelObjectTreeViewerAdapter viewer = null;
  private String defaultRootName = "";
  /**
   * Every object the internal listener is attached to, so that each gets it once and all can be
   * detached together.
   */
  private Set<ModelObject> listeningTo = new HashSet<ModelObject>();

  private IModelObjectChangeListener modelChangeListener = new IModelObjectChangeListener() {
    @Override
    public void notifyModelObjectChangeListeners(ModelObject obj)
      throws DisposedListenerException {
      //nothing to do yet
    }

    @Override
    public void notifyModelObjectChangeListeners(PropertyChangeEvent event)
            throws DisposedListenerException {
      // On MODEL_ADD, the event's old value is the element refreshed in the viewer; other
      // properties are ignored.
      if (viewer == null) {
        throw new DisposedListenerException();  // the provider is disposed: drop this listener
      }
      if(event.getProperty().equals("MODEL_ADD")) {
        viewer.getViewer().refresh(event.getOldValue());
      }
    }

  };


  @Override
  public void setDefaultRoot(String defaultRoot) {
    this.defaultRootName = defaultRoot;
  }

  @Override
  public boolean setTreeViewer(IModelObjectTreeViewerAdapter viewer) {
    boolean success = false;
    // Returns false and keeps the current adapter when one is already set or the argument is null.
    if ((this.viewer == null) && (viewer != null)) {
      this.viewer = viewer;
      success = true;
    }
    return success;
  }

  /**
   * Construct a content provider with no viewer
   */
  public ModelObjectViewerContentProvider(){
  }

  /**
   * Construct a content provider with the specified viewer
   * @param viewer the tree viewer adapter to connect to
   */
  public ModelObjectViewerContentProvider(IModelObjectTreeViewerAdapter viewer){
    this.viewer = viewer;
  }

  /**
   * Initialize the content provider with the root of the tree
   * The root may come from the viewer or can be passed as the
   * initial object
   * @param obj the root deep model
   */
  protected void initialize(ModelObject obj) {
    // The owner listener moves from the old root to the new one before disposeRoot runs;
    // disposeRoot also detaches it and clears the old root's owner, so the old root ends up with
    // neither.
    if(viewer != null) {
      IModelObjectTreeOwner listener = viewer.getOwner();
      if(listener instanceof IModelObjectChangeListener) {
        IModelObjectChangeListener dl = (IModelObjectChangeListener) listener;
        if(invisibleRoot != null) {
          invisibleRoot.removeChangeListener(dl);
        }
        obj.registerChangeListener(dl);
      }
    }
    disposeRoot();
    this.invisibleRoot= obj;
  }

  @Override
  public void initialize() {
    IModelObjectTreeViewerAdapter tv = this.getTreeViewer();
    // Requires an adapter with a factory; the root gets the name given to setDefaultRoot, which is
    // empty by default.
    ModelObject root = tv.getModelObjectFactory().createRoot(defaultRootName);
    initialize(root);
  }

  @Override
  public Object [] getChildren(Object parent) {
    if (parent instanceof ModelObject == false) {
      return new ModelObject[0];
    }

    ModelObject mobject = (ModelObject) parent;
    listenTo(mobject);
    List childList = mobject.getChildren();
    //  An empty childList can mean that the mobject is really a
    //  module instance reference. Check if it is and get its children.

    if(childList !=null && childList.size() > 0) {
      return childList.toArray();
    }

    // With no children of its own, a module or instance reference is dereferenced through its
    // model and the target's children are shown instead; the target is listened to as well, so
    // additions under it refresh the tree.
    if (mobject.getTypeAttrs().isModorInst()) {
      ModelObject resolved = mobject.getModel().dereference(mobject);
      if(resolved != null) {
        listenTo(resolved);
        return resolved.getChildren().toArray();
      }
    }
    return new ModelObject[0];
  }

  @Override
  public Object getParent(Object element) {
    if(element == null) {
      return null;
    }
    if (element instanceof ModelObject) {
      ModelObject mobj = (ModelObject) element;
      // A disposed object reports no parent.
      return (mobj.isDisposed()) ? null : mobj.getParent();
    }
    return null;
  }

  @Override
  public boolean hasChildren(Object node) {
    if (node instanceof ModelObject) {
      ModelObject mobj = (ModelObject) node;
      boolean hasKids = mobj.hasChildren();
      // The same dereference rule as getChildren applies, so expand arrows agree with the children
      // actually shown.
      if (!hasKids) {
        if (mobj.getTypeAttrs().isModorInst()) {
          ModelObject resolved = mobj.getModel().dereference(mobj);
          if(resolved != null) {
            hasKids = resolved.hasChildren();
          }
        }
      }
      return hasKids;
    }
    return false;
  }

  @Override
  public Object [] getElements(Object parent) {
    if (parent instanceof ModelObject) {
      if ( !(parent instanceof ModelObject) || parent != null ) {
        return getChildren(parent);
      }
    }
    // Non-model input falls through to the stored root, which is created on first use through
    // initialize().
    if(invisibleRoot == null) {
      this.initialize();
    }
    return getChildren(invisibleRoot);
  }

  @Override
  public void dispose() {
    removeChangeListeners();
    disposeRoot();
    viewer = null;
  }

  @Override
  public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    // Listeners and the old root are dropped first; input that is not a ModelObjectRoot leaves the
    // root null, so getElements will build a default root.
    removeChangeListeners();
    disposeRoot();

    if (newInput instanceof ModelObjectRoot) {
      initialize((ModelObjectRoot) newInput);
    }
  }

  @Override
  public ModelObject getRoot() {
    return invisibleRoot;
  }

  /**
   * Dispose root object and associated data
   */
  private void disposeRoot() {
    if(viewer != null && invisibleRoot != null) {
      IModelObjectTreeOwner listener = viewer.getOwner();
      if(listener instanceof IModelObjectChangeListener) {
        IModelObjectChangeListener dl =
          (IModelObjectChangeListener) listener;
        invisibleRoot.removeChangeListener(dl);
      }
    }
    // Clearing the owner on the root undoes what the adapter's setOwner set.
    if (invisibleRoot instanceof ModelObjectRoot) {
      ((ModelObjectRoot)invisibleRoot).setOwner(null);
    }

    invisibleRoot = null;
  }

  private void listenTo(ModelObject mobj) {
    if(listeningTo.contains(mobj)) {
      return;
    }
    mobj.registerChangeListener(modelChangeListener);
    listeningTo.add(mobj);
  }

  private void removeChangeListeners() {
    for(ModelObject mobj: listeningTo) {
      mobj.removeChangeListener(modelChangeListener);
    }
    listeningTo.clear();
  }

  @Override
  public IModelObjectTreeViewerAdapter getTreeViewer() {
    return viewer;
  }

}

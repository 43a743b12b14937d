/*
 * Holds a tree of model objects under a live root and a separate spec root, and resolves dotted
 * names to objects in it. A lookup parses the name with ModelIdParser and first walks the live
 * root's package and unit children, matching leading segments. If that fails, it builds objects on
 * demand from ModelDB spec nodes and caches them in fromSpec. startRebuild swaps in fresh roots
 * and endRebuild disposes the previous generation of registered objects, so the two calls must be
 * paired. The model also relays model-object and property events to its listeners, and keeps
 * product view repositories and the validating and computing flags, firing property events when
 * these change.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.db.IModelDBProvider;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * Java object model for XDC packages
 *
 * The XDC packages and modules, along with their child elements are organized
 * into a hierarchy of model objects. Model objects are created through the
 * ModelObjectFactory class.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class Model implements IModelObjectChangeListener, IPropertyChangeListener, IModelDBProvider {

	// Property names carried by the events that setRoot, the product view repository methods and
	// setComputingProductView fire.
	public static final String PROP_PRODUCTVIEWREPOSITORY = "productViewRepository";
	public static final String PROP_ROOT = "root";
	public static final String PROP_COMPUTINGPRODUCTVIEW = "computingProductView";

	/**
	 * Model object creation is performed via the modelObjectFactory.
	 */

	private ModelObjectFactory modelObjectFactory;

	/**
	 * Top level model object
	 */
	private ModelObjectRoot root;

	/**
	 * listeners for changes to model objects.
	 */
	@SuppressWarnings("rawtypes")
	private ListenerList moChangeListeners = new ListenerList();

	/**
	 * listeners for property changes of the model.
	 */
	@SuppressWarnings("rawtypes")
	private ListenerList propChangeListeners = new ListenerList();
	private ModelDB modelDB;
	private List<ProductViewRepository> productViewRepositories = new ArrayList<ProductViewRepository>();
	private List<String> productViewModules = new ArrayList<String>();

	// Filled by getFromSpec under each node's qualified name, and replaced by a new empty map in
	// startRebuild.
	private Map<String, ModelObject> fromSpec = new HashMap<String, ModelObject>();
	// Packages built from spec nodes hang under this root and units under their package's object,
	// so spec-built objects never appear under root.
	private ModelObjectRoot specRoot;
	private boolean validating = false;
	private boolean computingProductView = false;
	private ProfileSet profileSet = new ProfileSet();
	private ProblemSet problemSet = new ProblemSet();
	private boolean disableValidate = false;

	// Used as a weak set: every value is null, and an object nobody else references can drop out
	// without ever being disposed.
	private WeakHashMap<ModelObject, Object> allObjects = new WeakHashMap<ModelObject, Object>();
	// Non-null only between startRebuild and endRebuild, where it holds the previous generation of
	// objects awaiting dispose.
	private WeakHashMap<ModelObject, Object> toBeDisposed = null;

	void registerModelObject(ModelObject obj) {
		allObjects.put(obj, null);
	}

	/**
	 * Constructor
	 */
	public Model(ModelDB modelDB) {
		this.modelDB = modelDB;
		// The factory receives this model, and the two roots below are created through it.
		modelObjectFactory = new ModelObjectFactory(this);
		// Unlike setRoot, the constructor does not register this model as a change listener on the
		// initial root.
		root = modelObjectFactory.createRoot("root");
		specRoot = modelObjectFactory.createRoot("spec root");
	}


	/**
	 * Get the model top level object
	 */
	public ModelObjectRoot getRoot() {
		return root;
	}

	public List<String> getProductViewModulesList() {
		return productViewModules;
	}

	public void addProductViewModule(String moduleId) {
		productViewModules.add(moduleId);
	}

	public void clearProductViewModulesList() {
		productViewModules.clear();
	}

	/**
	 * Set the root of the model to a new root.
	 */
	public void setRoot(ModelObjectRoot root) {
		ModelObjectRoot oldRoot = this.root;
		// Setting the same instance fires no PROP_ROOT event.
		if (oldRoot == root) {
			return;
		}
		// The listener moves from the old root to the new one, so only the current tree reports
		// model-object changes to this model.
		if (this.root != null) {
			this.root.removeChangeListener(this);
		}
		this.root = root;
		if (this.root != null) {
			this.root.registerChangeListener(this);
		}
		// Routed through propertyChange so that external property listeners receive the old and
		// new roots.
		propertyChange(new PropertyChangeEvent(this, PROP_ROOT, oldRoot, root));
	}

	/**
	 * Replaces the model root and spec root with new, empty roots. The objects
	 * registered so far are disposed by the matching endRebuild call.
	 */
	public void startRebuild() {
		// A second start without an end first disposes the older generation, which would otherwise
		// be lost when allObjects is swapped.
		if (toBeDisposed != null) {
			// rebuild started without matching endRebuild call
			endRebuild();
		}
		// Objects created from here on land in the fresh map, and the old map waits for
		// endRebuild.
		toBeDisposed = allObjects;
		allObjects = new WeakHashMap<ModelObject, Object>();
		// The roots are assigned directly rather than through setRoot, so no PROP_ROOT event is
		// fired and no listener is moved.
		root = modelObjectFactory.createRoot("root");
		specRoot = modelObjectFactory.createRoot("spec root");
		fromSpec = new HashMap<String, ModelObject>();
	}

	public void endRebuild() {
		if (toBeDisposed == null) {
			return;
		}
		// Each object of the old generation is disposed; entries already collected are skipped.
		for (ModelObject obj : toBeDisposed.keySet()) {
			if (obj == null) {
				// the weak key may already have been collected
				continue;
			}
			obj.dispose();
		}
		// After clearing, a repeated endRebuild returns at once.
		toBeDisposed = null;
	}

	private ModelIdParser idParser = new ModelIdParser();

	/**
	 * Gets the first occurrence of the fullyQualifiedName indicated.
	 * FullyQualifiedName may be a package, a unit or an instance/property path
	 * name below a package or unit. The name is split into its elements by the
	 * ModelIdParser; if it cannot be parsed null is returned.
	 */
	public ModelObject get(String fullyQualifiedName) {
		String[] delims;
		try {
			// Any parse exception, including one for a null name, turns into a null result.
			delims = idParser.parse(fullyQualifiedName);
		} catch (Exception e) {
			return null;
		}
		return get(fullyQualifiedName, delims);
	}

	private ModelObject get(String fullyQualifiedName, String[] delims) {
		// The live tree takes precedence, and spec nodes are consulted only when it has no match.
		ModelObject mo = getFromLiveModel(delims);
		if (mo == null) {
			mo = getFromSpec(fullyQualifiedName);
		}
		return mo;
	}

	// Example: delims ["a","b","X"] against a root child named "a.b" splits to ["a","b"]; both
	// segments match, so ["X"] is searched below that child. If nothing is found there, the loop
	// goes on to later children.
	private ModelObject getFromLiveModel(String[] delims) {
		for (ModelObject m : root.getChildren()) {
			if (m instanceof ModelUnit || m instanceof ModelPackage) {
				String[] matchDelims = m.getName().split("\\.");
				// must have at least as many elements as the package or unit
				// name; the remaining elements are searched below it.
				if (delims.length >= matchDelims.length) {
					boolean match = true;
					for (int i = 0; i < matchDelims.length; i++) {
						if (!delims[i].equals(matchDelims[i])) {
							match = false;
							break;
						}
					}
					if (match) {
						if (delims.length == matchDelims.length) {
							return m;
						} else {
							String[] childDelims = new String[delims.length - matchDelims.length];
							System.arraycopy(delims, matchDelims.length, childDelims, 0, childDelims.length);
							ModelObject found = get(m, childDelims);
							if (found != null) {
								return found;
							}
						}
					}
				}
			}
		}
		return null;

	}

	// Matches a single path segment, first against the existing children and then against spec
	// children that have no model object yet.
	private ModelObject findChild(ModelObject base, String path) {
		ModelObject result = null;
		int idx = 0;
		for (ModelObject child : base.getChildren()) {
			String childname = child.getName();
			if (child instanceof ModelInstance) {
				// Instance names hold a full path, so compare only the
				// last segment of the name.
				int pos = childname.lastIndexOf(".");
				// "a.b.c" becomes "c"; a name without a dot gives lastIndexOf -1, so the whole
				// name is kept.
				childname = childname.substring(pos + 1);
			} else if (child instanceof ModelElement) {
				if (Integer.toString(idx).compareTo(path) == 0) {
					result = child;
					break;
				}
				idx++;
			}
			if (childname.equals(path)) {
				result = child;
				break;
			}
		}
		if (result == null) {
			Node spec = base.getSpecObj();
			if (spec != null) {
				// check for children that don't have model objects yet
				Node newSpec = null;
				List children = spec.getChildren();
				if (children != null) {
					// The loop does not break, so if several spec children share the name, the
					// last one wins.
					for (Object o : children) {
						Node node = (Node) o;
						String name = node.getName();
						if (name.equals(path)) {
							newSpec = node;
						}
					}
				}
				if (newSpec != null) {
					// The new object is built with level 20 and attached to base, so the next
					// lookup finds it among the children.
					result = getModelObjectFactory().createModelObject(base.getSpecPkg(), newSpec, base, 20);
					base.addChild(result);
				}
			}
		}
		return result;

	}

	/**
	 * Non static method that gets the object relative to the object specified.
	 * See {@link #get(String fullyQualifiedName) get} for description of
	 * fullyQualifiedName
	 *
	 * @param base               starting point to search from
	 * @param fullyQualifiedName path relative to base
	 * @return the target object found, or null.
	 */
	public ModelObject get(ModelObject base, String fullyQualifiedName) {

		String[] delims;
		try {
			delims = idParser.parse(fullyQualifiedName);
		} catch (Exception e) {
			return null;
		}
		return get(base, delims);
	}

	public ModelObject get(ModelObject base, String[] delims) {
		ModelObject result = base;
		// Example: delims ["p","q"] finds "p" under base; if "p" has no children, it is
		// dereferenced before "q" is searched in the target.
		for (int idx = 0; idx < delims.length; idx++) {
			String path = delims[idx];
			// If the object has no children then follow its reference
			if (result.getChildren().size() == 0) {
				result = dereference(result);
				if (result == null) {
					return null;
				}
			}
			result = findChild(result, path);
			if (result == null) {
				return null;
			}
			if (idx == delims.length - 1) {
				return result;
			}
		}
		// only reached for an empty path
		return null;
	}

	/**
	 * Given a ModelObject whose value is an IModelData reference, the name of
	 * that reference is used as an index into the model and resolved to the real
	 * ModelObject. If the value is not a reference or has no name then the base
	 * object is returned.
	 * @param base object to be dereferenced.
	 * @return the resulting object, or null if the referenced name is not found.
	 */
	public ModelObject dereference(ModelObject base) {
		// A model node's value takes precedence over the object's own value.
		IModelNode refNode = base.getModelNode();
		Object value = null;
		if (refNode != null) {
			value = refNode.getValue();
		} else {
			value = base.getValue();
		}
		if (!(value instanceof IModelData)) {
			return base;
		}
		String name = ((IModelData) value).getName();
		if (name == null || name.equals("")) {
			return base;
		}
		// The reference is resolved by a full lookup by name, which may itself fall back to the
		// spec.
		return get(name);
	}

	public ModelObject getFromGuid(String guid) {
		// GUIDs are resolved exactly like fully qualified names.
		return get(guid);
	}


	private ModelObject getFromSpec(String guid) {
		// Entries are stored under qualified names, so this hits only when the guid equals a
		// cached node's qualified name; otherwise ModelDB is queried.
		if (fromSpec.containsKey(guid)) {
			return fromSpec.get(guid);
		}
		Node node = modelDB.findPkgOrUnit(guid);
		return getFromSpec(node);
	}

	private ModelObject getFromSpec(Node node) {
		if (node == null) {
			return null;
		}

		if (fromSpec.containsKey(node.getQualName())) {
			return fromSpec.get(node.getQualName());
		}
		ModelObject parent = null;
		Pkg pkg = null;
		// A package hangs under specRoot; a unit first recurses for its package, so the package
		// object is created and cached before the unit.
		if (node instanceof Pkg) {
			pkg = (Pkg) node;
			parent = specRoot;
		} else if (node instanceof Unit) {
			pkg = modelDB.findPkg(node.getPkgName());
			parent = getFromSpec(pkg);
		}
		// A unit whose package is not found, or a node that is neither Pkg nor Unit, gives null
		// and is not cached.
		if (parent == null || pkg == null) {
			return null;
		}
		ModelObject result = modelObjectFactory.createModelObject(pkg, node, parent, 20);
		fromSpec.put(node.getQualName(), result);
		parent.addChild(result);
		return result;

	}

	/**
	 * Set a property value on the given model object.
	 * @param mob      Model-Object to change the property for
	 * @param property property to change
	 * @param value    new value
	 */
	public void setPropertyValue(ModelObject mob, Object property, Object value) {
		// The object handles the change itself; the model fires no event here.
		mob.internalSetPropertyValue(property, value);
	}

	/**
	 * Add a listener for changes to model objects.
	 *
	 * @param listener
	 */
	public void addModelObjectChangeListener(IModelObjectChangeListener listener) {
		moChangeListeners.add(listener);
	}

	/**
	 * Remove a listener for changes to model objects.
	 *
	 * @param listener
	 */
	public void removeModelObjectChangeListener(IModelObjectChangeListener listener) {
		moChangeListeners.remove(listener);
	}

	/**
	 * Add external listener for property changes of the model.
	 *
	 * @param listener
	 */
	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		propChangeListeners.add(listener);
	}

	/**
	 * Remove external listener for property changes of the model.
	 *
	 * @param listener
	 */
	public void removePropertyChangeListener(IPropertyChangeListener listener) {
		propChangeListeners.remove(listener);
	}

	/*
	 * Code to handle the listeners to the model.
	 */

	@Override
	public void notifyModelObjectChangeListeners(ModelObject modelObject) {
		RuntimeException re = null;
		for (Object listener : moChangeListeners.getListeners()) {
			IModelObjectChangeListener moChangeListener = (IModelObjectChangeListener) listener;
			try {
				moChangeListener.notifyModelObjectChangeListeners(modelObject);
			} catch (DisposedListenerException e) {
				// disposed listeners are skipped
			} catch (java.lang.RuntimeException e) {
				// Every listener still runs; only the last RuntimeException is kept, and earlier
				// ones are dropped.
				re = e;
			}
		}
		// after all listeners were notified, rethrow the last runtime exception caught
		if (re != null) {
			throw re;
		}
	}

	@Override
	public void notifyModelObjectChangeListeners(PropertyChangeEvent event) {
		RuntimeException re = null;
		for (Object listener : moChangeListeners.getListeners()) {
			IModelObjectChangeListener moChangeListener = (IModelObjectChangeListener) listener;
			try {
				moChangeListener.notifyModelObjectChangeListeners(event);
			} catch (DisposedListenerException e) {
				// disposed listeners are skipped
			} catch (java.lang.RuntimeException e) {
				re = e;
			}
		}
		// after all listeners were notified, rethrow the last runtime exception caught
		if (re != null) {
			throw re;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Unlike the model-object notifications, an exception from one listener here stops the
		// loop and propagates.
		for (Object listener : propChangeListeners.getListeners()) {
			IPropertyChangeListener propChangeListener = (IPropertyChangeListener) listener;
			propChangeListener.propertyChange(event);
		}
	}

	@Override
	public ModelDB getModelDB() {
		return modelDB;
	}

	public ModelObjectFactory getModelObjectFactory() {
		return modelObjectFactory;
	}

	public void addProductViewRepository(ProductViewRepository repo) {
		productViewRepositories.add(repo);
		// Events are held back while a product view is being computed;
		// setComputingProductView(false) then fires one event for the whole batch.
		if (!isComputingProductView()) {
			propertyChange(new PropertyChangeEvent(this, PROP_PRODUCTVIEWREPOSITORY, null, productViewRepositories));
		}
	}

	public ProductViewRepository[] getProductViewRepositories() {
		// Returns a new array, so callers can loop over it while the list changes.
		return productViewRepositories.toArray(new ProductViewRepository[productViewRepositories.size()]);
	}

	public void clearProductViewRepositories() {
		productViewRepositories.clear();
		if (!isComputingProductView()) {
			propertyChange(new PropertyChangeEvent(this, PROP_PRODUCTVIEWREPOSITORY, null, productViewRepositories));
		}
	}

	public boolean isComputingProductView() {
		return computingProductView;
	}

	public void setComputingProductView(boolean computingProductView) {
		if (computingProductView == this.computingProductView) {
			return;
		}
		boolean old = this.computingProductView;
		this.computingProductView = computingProductView;
		propertyChange(new PropertyChangeEvent(this, PROP_COMPUTINGPRODUCTVIEW, old, this.computingProductView));
		// Ending a computation always announces the repository list, even if it did not change.
		if (!this.computingProductView) {
			propertyChange(new PropertyChangeEvent(this, PROP_PRODUCTVIEWREPOSITORY, null, productViewRepositories));
		}
	}

	public boolean isValidating() {
		return validating;
	}

	public void setValidating(boolean validating) {
		boolean old = this.validating;
		this.validating = validating;
		// Events fire only on transitions: false to true gives VALIDATE_START, true to false gives
		// VALIDATE_END, and an unchanged value fires nothing.
		if (this.validating && !old) {
			propertyChange(new PropertyChangeEvent(this, "VALIDATE_START", old, this.validating));
		} else if (!this.validating && old) {
			propertyChange(new PropertyChangeEvent(this, "VALIDATE_END", old, this.validating));
		}
	}

	/**
	 * Get the {@link ProductViewRepository} associated with the given {@link
	 * ModelObject}.  This can be based on either the module GUID or the repository
	 * location.  The module GUID takes precedence: among the repositories containing
	 * the module, the first one with a home module is returned, otherwise the last
	 * one found in the order given by {@link #getProductViewRepositories}. If no
	 * repository contains the module, the first repository whose location starts
	 * with the package's repository location is returned.
	 *
	 * @param mo the model object
	 * @return the repository found, or null
	 */
	public ProductViewRepository getProductViewRepository(ModelObject mo) {
		if (mo == null) {
			return null;
		}
		String guid = mo.getId();
		ProductViewRepository result = null;
		ProductViewRepository[] repos = getProductViewRepositories();
		// Example: if repos A (no home module) and B (home module) both contain the module, B is
		// returned; if A and C contain it and neither has a home module, C, the last one, is kept.
		for (ProductViewRepository repo : repos) {
			if (repo.findModule(guid) != null) {
				result = repo;
				String homeModuleGuid = repo.getProductDescriptor().getHomeModule();
				// if we have a homeModule, then we found our product exactly. Let's return it
				if (homeModuleGuid != null) {
					break;
				}
			}
		}
		if (result == null) {
			// if there isn't a specific repository, then check to see if we have a product
			// view repository whose directory is a parent to ours.
			ModelPackage pkg = mo.getPackage();
			if (pkg == null) {
				return null;
			}
			File repo = pkg.getRepository();
			String repositoryLocation = null;
			try {
				if (repo != null) {
					// Example: "/opt/prod/packages" becomes "/opt/prod/packages/", and the cut
					// below leaves "/opt/prod/" as the prefix to match.
					repositoryLocation = repo.getCanonicalPath() + File.separator;
				}
			} catch (IOException e) {
				repositoryLocation = null;
			}

			if (repositoryLocation == null) {
				return null;
			}
			int pos = repositoryLocation.lastIndexOf("packages");
			// A "packages" found at index 0 does not cut the path.
			if (pos > 0) {
				repositoryLocation = repositoryLocation.substring(0, pos);
			}
			for (ProductViewRepository productViewRepository : getProductViewRepositories()) {
				// The first repository in list order whose location starts with the prefix wins.
				if (productViewRepository.getRepositoryElement().getRepositoryLocation().startsWith(repositoryLocation)) {
					return productViewRepository;
				}
			}
		}
		return result;
	}

	public ProductViewRepository getHomeRepository() {
		// Scans top-level modules and returns the first associated repository that declares a home
		// module.
		for(ModelObject mo : root.getChildren()) {
			if(mo.isModule()) {
				ProductViewRepository pvr = getProductViewRepository(mo);
				if(pvr != null) {
					if(pvr.getProductDescriptor().getHomeModule() != null) {
						return pvr;
					}
				}
			}
		}
		return null;
	}

	public ProfileSet getProfileSet() {
		return profileSet;
	}
	
	public ProblemSet getProblemSet() {
		return problemSet;
	}

	public void setDisableValidate(boolean disableValidation) {
		// Only stored here; the setter fires no event.
		this.disableValidate = disableValidation;
	}
	
	public boolean getDisableValidate() {
		return disableValidate;
	}
}

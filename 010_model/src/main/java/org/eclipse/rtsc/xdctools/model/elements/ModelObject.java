/*
 * Provides the abstract base node of a configuration model tree. It ties a spec declaration (Pkg,
 * Node) and a script or config data node to one UI-facing object that carries a name, type
 * attributes, hover text and image. Construction goes through setFactory, which registers the
 * object with the factory's model, and then init, which sets the parent, name, code, type and the
 * ModelTypeAttributes chain. Children are not built at once but queued as Runnable builders, which
 * run the first time getChildren or hasChildren is called. A PropertyChangeSupport bean fires
 * name, hover, image and child-list events synchronously, while notifyChangeListeners posts model
 * events to IModelObjectChangeListener sets through the factory's asyncExec. A null factory marks
 * the disposed state, and most accessors then throw IllegalStateException.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import com.ti.ccstudio.grace.ui.widgets.IHoverTextHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.IValueList;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAAny;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAMobject;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQCollection;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAQPointer;
import org.eclipse.rtsc.xdctools.model.elements.types.MTAStruct;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes;
import org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributesFactory;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;
import org.eclipse.rtsc.xdctools.model.ui.XDocHoverTextHelper;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.XDoc;

/**
 * Implements Map<String, Object> so that path-style lookups work through get; the other Map
 * members take no action and return fixed values (false, zero or null).
 */
public abstract class ModelObject implements IAdaptable, IHoverTextHandler,
		Map<String, Object>, IModelNode, IPropertyChangeListener {

	/*
	 * Various "levels" control what is added to the model tree. "level" refers
	 * to anything that can be added. Add sub-levels as necessary
	 */

	public static final int LEVEL_ROOT = 0; // the root object
	public static final int LEVEL_SELF = LEVEL_ROOT;
	public static final int LEVEL_FILE = 1; // package file (e.g. .xdc or .xs
											// file) and code for a package
	public static final int LEVEL_PKG = LEVEL_FILE;
	public static final int LEVEL_UNIT = 2; // add modules to a package
	public static final int LEVEL_INST = 3; // add instances of a module
	public static final int LEVEL_CFG = 4; // add config files to a package
	/**
	 * addChildren allows children only when the requested level is greater than getChildLevel
	 * (LEVEL_STD, 10). Of these constants, only LEVEL_ALL (20) passes: a constructor called with
	 * level 10 queues no builder, while one called with 20 does.
	 */
	public static final int LEVEL_STD = 10; // standard level, everything in the
											// package
	public static final int LEVEL_ALL = 20; // all levels.

	// the model object's level - used when create nodes as a result of
	// scripting
	/** Indicates what we built in the model for this modelObject **/
	public static final int s_childLevel = LEVEL_STD;
	/** Indicates what we built in the model for this modelObject **/
	protected final int childLevel = LEVEL_STD;
	// propertyChangeListener names for list items
	public static final String PROP_CHILDREN = "children"; //$NON-NLS-1$

	/** model script node changed for this element (may be null) **/
	public static final String PROP_SCRIPTNODES = "scriptNodes"; //$NON-NLS-1$
	/** data config node changed for this element (may be null) **/
	public static final String PROP_CONFIGNODES = "configNodes"; //$NON-NLS-1$
	/** model script node changed for this element (may be null) **/
	public static final String PROP_SCRIPTNODE = "scriptNode"; //$NON-NLS-1$
	/** data config node changed for this element (may be null) **/
	public static final String PROP_CONFIGNODE = "configNode"; //$NON-NLS-1$
	/** image key changed for this element **/
	public static final String PROP_IMAGEKEY = "imageKey"; //$NON-NLS-1$
	/** hover text changed for this element **/
	public static final String PROP_HOVERTEXT = "hoverText"; //$NON-NLS-1$
	public static final String PROP_INSTANCES = "instances"; //$NON-NLS-1$

	/** Collection of runnables to build node as needed **/
	public Vector<Runnable> builders = null;
	/** Parent of this object **/
	protected ModelObject parent = null;
	/** Node that will receive events that would normally go to parent. * */
	protected ModelObject displayParent = null;
	/** List of child objects whose parent is this object **/
	protected List<ModelObject> childList = Collections
			.synchronizedList(new ArrayList<ModelObject>());

	/** Abstract Syntax Nodes for this object, holding value assigments **/
	private ArrayList<ScriptNode> scriptNodes = new ArrayList<ScriptNode>();
	/** Concrete Data Nodes for this object, holding values and setAs **/
	private ArrayList<ConfigNode> configNodes = new ArrayList<ConfigNode>();
	/**
	 * Set by markScriptNodeStale when a different script node is assigned. updateChildren clears
	 * it and reloads scriptNodes from that node's children, but only when getChildrenAsArray runs.
	 */
	private boolean scriptNodesStale = false;
	/**
	 * Counterpart of scriptNodesStale for the config side: set by markConfigNodeStale and consumed
	 * by updateChildren.
	 */
	private boolean configNodesStale = false;
	/** Listeners to object change notifications **/
	protected HashSet<IModelObjectChangeListener> changeListeners = new HashSet<IModelObjectChangeListener>();
	/** XDC class associated with this object (can be null) **/
	protected Pkg specPkg = null;
	/** XDC object associated with this object **/
	protected Node specObj = null;
	/** Model node used to create this element **/
	protected IModelNode modelNode = null;
	/** Concrete Data Node for this object, holding values and setAs **/
	private ConfigNode configNode = null;
	/** Abstract Syntax Node for this object, holding value assigments **/
	private ScriptNode scriptNode = null;
	/** Workspace data node tree associated with this object (can be null) **/
	protected ConfigData cfgData = null;
	/** Name - calculated **/
	protected String name = null;
	/** Display name - for hover text help and pretty name **/
	protected String displayName = null;
	/** Type attributes of this object **/
	protected ModelTypeAttributes typeAttrs = null;
	/** Code for object - calculated **/
	protected String code = null;
	/** Type of object - calculated **/
	protected String type = null;
	/** Initial Value of Object **/
	protected String initVal = null;
	/** Path to the image for this ModelObject **/
	protected String imageKey = null;
	/** Type of assignment, if any **/
	protected char setAs = 0;
	/** Is property set or not, irrespective of "setAs" value **/
	protected boolean asSet = false;

	/**
	 * Consecutive state codes 0, 1 and 2, each derived from the one before it.
	 */
	public final static int STATE_DISPLAY = 0;
	public final static int STATE_CONFIGURABLE = STATE_DISPLAY + 1;
	public final static int STATE_EXPLORABLE = STATE_CONFIGURABLE + 1;

	/** Hover text for this object - calculated **/
	protected String hoverText = null;
	/**
	 * Owning factory, which also serves as the disposed flag: isDisposed reports true exactly when
	 * this is null, and dispose sets it to null as its last step.
	 */
	private ModelObjectFactory factory;

	// Common Property names (other property names map directly to names from
	// XDCspec)
	/** Property name for model node name string **/
	public static final String ATTR_NAME = "Name"; //$NON-NLS-1$
	/** Property name for data type string (enum, float, int...) **/
	public static final String ATTR_TYPE = "type"; //$NON-NLS-1$
	/** Property name for current value **/
	public static final String ATTR_CURRENTVALUE = "currentvalue"; //$NON-NLS-1$
	/** radix that should be used to display numeric values **/
	public static final String ATTR_FORMAT = "format"; //$NON-NLS-1$
	/** property name for list of modules (in the context of a package) **/
	public static final String ATTR_MODULES = "MODULES"; //$NON-NLS-1$
	/** property name used to determine if VALIDATE_START event has executed yet **/
	public static final String ATTR_VALIDATE_START = "VALIDATE_START"; //$NON-NLS-1$ 
	/** property name used to determine if VALIDATE_END event has executed yet **/
	public static final String ATTR_VALIDATE = "VALIDATE_END"; //$NON-NLS-1$ 
	/**
	 * property used to distinguish model elaboration type events from data
	 * modifications
	 **/
	public static final String ATTR_MODEL_ADD = "MODEL_ADD"; //$NON-NLS-1$
	/** Set of problems with this element **/
	public static final String ATTR_PROBLEMS = "problems"; //$NON-NLS-1$

	/** Descriptor for name property of element **/
	/** string name, can be edited **/
	static final PropertyDescriptor NAME_PROPERTY_DESCRIPTOR = new PropertyDescriptor(
			ModelObject.ATTR_NAME,
			ModelResourceManager.getResourceString("PropertyDescriptor.Name")); //$NON-NLS-1$

	static {
		// A null category keeps the name descriptor out of any property-sheet category, and
		// setAlwaysIncompatible(false) lets it still be shown when several elements are selected
		// together.
		NAME_PROPERTY_DESCRIPTOR.setCategory(null);
		NAME_PROPERTY_DESCRIPTOR.setAlwaysIncompatible(false);
	}

	/** Descriptor for name property of element **/
	public static final IPropertyDescriptor[] NAME_DESCRIPTOR = { NAME_PROPERTY_DESCRIPTOR };

	/** Mechanism for event listening **/
	protected PropertyChangeSupport bean = new PropertyChangeSupport(this);

	// =================================================================================================
	// Model Object Event Management
	// =================================================================================================

	/**
	 * Registers a listener on this object
	 * 
	 * @param listener
	 *            - object that is listening for firePropertyChange events
	 */
	public void registerChangeListener(IModelObjectChangeListener listener) {
		// Throws IllegalStateException once disposed. A CCSConfigEditor is replaced by its model,
		// so the model rather than the editor is what ends up in the set; removeChangeListener
		// makes the same swap so that it finds the same entry.
		checkDisposed();
		if (listener instanceof ICfgSessionEditor) {
			listener = ((ICfgSessionEditor) listener).getModel();
		}
		if (!changeListeners.contains(listener)) {
			changeListeners.add(listener);
		}
		// The listener is handed to the children through this hook, which has an empty body here;
		// subclasses that override it carry listeners down the tree.
		propogateChangeListenerToChildren(listener);
	}

	/**
	 * Removes a listener from this object
	 * 
	 * @param listener
	 *            - object that is to be removed for firePropertyChange events
	 */
	public void removeChangeListener(IModelObjectChangeListener listener) {
		if (listener instanceof ICfgSessionEditor) {
			listener = ((ICfgSessionEditor) listener).getModel();
		}
		changeListeners.remove(listener);
		// Removal is also handed down through the hook, which likewise has an empty body in this
		// class.
		propogateRemoveChangeListenerToChildren(listener);
	}

	/**
	 * Recursively removes a listener (IModelObjectChangeListener only) from the
	 * children of this object
	 * 
	 * @param listener
	 *            - listener to be removed
	 */
	protected void propogateRemoveChangeListenerToChildren(
			IModelObjectChangeListener listener) {
	}

	/**
	 * Clears change listener (IModelObjectChangeListener) set for this object
	 */
	public void clearChangeListeners() {
		// Clears only this object's set; children keep the copies they took from the parent in
		// copyParentChangeListeners.
		changeListeners.clear();
	}

	/**
	 * Recursively registers a listener (IModelObjectChangeListener only) on
	 * the children of this object
	 * 
	 * @param listener
	 *            - listener to be added
	 */
	protected void propogateChangeListenerToChildren(
			IModelObjectChangeListener listener) {
	}

	/**
	 * Get a ref set to the listeners currently registered on this object
	 * 
	 * @return Set<IModelObjectChangeListener> set of registered listeners
	 */
	public Set<IModelObjectChangeListener> getChangeListeners() {
		// Returns the live set, not a copy, so a caller that adds or removes entries changes who
		// receives later notifications.
		return changeListeners;
	}

	/**
	 * Invokes implementers of each change listener's notifyModelObjectChangeListeners().
	 * Listeners must implement said method.
	 * 
	 * @see IModelObjectChangeListener#notifyModelObjectChangeListeners(ModelObject) notifyModelObjectChangeListeners()
	 * 
	 * @param event
	 *            - change event; may be null, indicating a catch-all or general
	 *            change.
	 */
	public void notifyChangeListeners(final PropertyChangeEvent event) {
		// The loop is handed to the factory's asyncExec, so listeners may run after this method
		// returns; the event object is captured as passed.
		getFactory().asyncExec(new Runnable() {
			public void run() {
				// The set is copied into an array first, so removing a disposed listener inside
				// the loop does not disturb the iteration.
				IModelObjectChangeListener[] iterator = changeListeners
						.toArray(new IModelObjectChangeListener[changeListeners
								.size()]);
				RuntimeException rtex = null;
				for (IModelObjectChangeListener listener : iterator) {

					try {
						if (listener != null) {
							// A null event stands for a general change, so the listener receives
							// this object instead of an event.
							if (event == null) {
								listener.notifyModelObjectChangeListeners(ModelObject.this);
							} else {
								listener.notifyModelObjectChangeListeners(event);
							}
						}
					} catch (DisposedListenerException e) {
						// A listener that reports itself disposed is dropped from the set for good
						// and never notified again.
						changeListeners.remove(listener);
					} catch (RuntimeException e) {
						// Other runtime failures are held so that the remaining listeners still
						// get notified; only the last such exception is rethrown once every
						// listener has been tried.
						rtex = e;
					}
				}
				if (rtex != null) {
					throw rtex;
				}
			}
		});
	}

	/**
	 * Listen to model object change events
	 **/
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		checkDisposed();
		if (evt != null) {
			// Only the VALIDATE_END event refreshes this element's value strings, and only when
			// the type-attributes chain holds an IValueList. Events of any name are then passed on
			// to every child, so the whole subtree sees them.
			if (evt.getProperty().compareTo(ModelObject.ATTR_VALIDATE) == 0
					&& typeAttrs != null) {
				IValueList valueList = (IValueList) typeAttrs
						.findMTA(IValueList.class);
				if (valueList != null) {
					valueList.refreshValueStringArray();
				}
			}
			// Reads childList directly instead of calling getChildren, so queued builders are not
			// run and children that have not been built yet get no event.
			for (int i = 0; i < childList.size(); i++) {
				childList.get(i).propertyChange(evt);
			}
			return;
		}
	}

	/**
	 * Copy change listeners from parent if this object has none yet; clear
	 * them if there is no parent.
	 */
	private void copyParentChangeListeners() {
		// Listeners are inherited only once: if this object already has some, the parent's set is
		// not merged in.
		if (parent != null && changeListeners.isEmpty()) {
			changeListeners.addAll(parent.changeListeners);
		} else if (parent == null) {
			changeListeners.clear();
		}
	}

	// =================================================================================================
	// XDC Specific Properties
	// =================================================================================================

	/**
	 * @return Pkg in package.xdc for this element (if any)
	 **/
	public Pkg getSpecPkg() {
		return specPkg;
	}

	/**
	 * @return Node in package.xdc for this element (if any)
	 **/
	public Node getSpecObj() {
		return specObj;
	}

	/**
	 * returns Model of which this is a member.
	 * 
	 * @return Model of which this is a member
	 */
	public Model getModel() {
		return getFactory().getModel();
	}
	
	/**
	 * returns ModelObjectRoot for this ModelObject
	 * 
	 * @return ModelObjectRoot for this ModelObject
	 */
	public ModelObjectRoot getModelObjectRoot() {
		// Walks up the parent chain recursively. Returns null when the chain ends without passing
		// a ModelObjectRoot, for example on a detached object.
		if (this instanceof ModelObjectRoot) {
			return (ModelObjectRoot) this;
		} else if (parent == null) {
			return null;
		}
		return parent.getModelObjectRoot();
	}

	/**
	 * returns owner of ModelObjectRoot of which this is a member
	 * 
	 * @return owner (probably an Editor) of ModelObjectRoot of which this is a
	 *         member
	 */
	public IModelObjectTreeOwner getOwner() {
		IModelObjectTreeOwner owner = null;

		// Stays null when the object is not under a ModelObjectRoot.
		ModelObject d = getModelObjectRoot();
		if (d instanceof ModelObjectRoot) {
			owner = ((ModelObjectRoot) d).getOwner();
		}

		return owner;
	}

	/**
	 * Set this ModelObject's parent for display.
	 * 
	 * @see org.eclipse.rtsc.xdctools.model.elements.ModelObject#getDisplayParent() getDisplayParent()
	 * @param parent
	 *            ModelObject's parent for UI display
	 */
	public void setDisplayParent(ModelObject parent) {
		// Fires no event. getCustomProperties reads displayParent when this element has no
		// enclosing package.
		this.displayParent = parent;
	}

	/**
	 * Get this ModelObject's parent for display.
	 * 
	 * @return parent used for display
	 * @see org.eclipse.rtsc.xdctools.model.elements.ModelObject#setDisplayParent(ModelObject)
	 */
	public ModelObject getDisplayParent() {
		checkDisposed();
		return displayParent;
	}

	/**
	 * @return code for this element
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return user friendly type string for this element (Float, Enum...)
	 */
	public String getType() {
		return type;
	}

	/**
	 * See ModelType.typeName for details
	 * 
	 * @return type name of element
	 * @see ModelType#getTypeName()
	 */
	public String getTypeName() {
		// Prefers the underlying model node's type name. The type field, which this class's
		// setType sets to null, is only the fallback.
		if (getModelNode() != null) {
			return getModelNode().getTypeName();
		}
		return type;
	}

	/**
	 * Default ModelObject toString override
	 * 
	 * @return String != null
	 */
	@Override
	public String toString() {
		// For example, an object of class ModelConfig named x prints as [Config: x]; only the
		// first occurrence of "Model" in the simple class name is removed.
		String id = getName();
		String type = getClassName().replaceFirst("Model", "");
		return "[" + type + ": " + id + "]";
	}

	/**
	 * Gets object's hosting class' simple name.
	 * 
	 * @return String != null
	 */
	public String getClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * getName compatibility with ModelNodes is preserved.
	 * 
	 * @return name of ModelObject
	 * @see ModelUnit#getName() for special behavior in that specialization of
	 *      {@link ModelObject}
	 */
	@Override
	public String getName() {
		checkDisposed();
		// Lazy fill: the first call takes the spec node's qualified name, or the empty string when
		// there is no spec node. It stores the value through setName, which fires an ATTR_NAME
		// event on that first fill.
		if (name == null) {
			if (specObj != null) {
				setName(specObj.getQualName());
			} else
				setName(""); //$NON-NLS-1$
		}
		return name;
	}

	/**
	 * @return id of the model node, or the name if there is no model node
	 */
	@Override
	public String getId() {
		checkDisposed();
		// Falls back to the name when there is no script or config node.
		if (getModelNode() != null) {
			return getModelNode().getId();
		} else {
			return getName();
		}
	}

	/**
	 * @return the fully qualified name for this element
	 */
	@SuppressWarnings("deprecation")
	public String getQualName() {
		checkDisposed();
		// Packages, units and parentless objects are named absolutely: the spec node's qualified
		// name first, then the id, the name and the display name, taking the first that is neither
		// null nor empty.
		if (parent == null || this instanceof ModelPackage
				|| this instanceof ModelUnit) {
			String qualName = null;
			Node specObj = getSpecObj();
			if (specObj != null) {
				qualName = (specObj).getQualName();
			}
			if (qualName == null || qualName.equals("")) { //$NON-NLS-1$
				qualName = getId();
			}
			if (qualName == null || qualName.equals("")) { //$NON-NLS-1$
				qualName = getName();
			}
			if (qualName == null || qualName.equals("")) { //$NON-NLS-1$
				qualName = getDisplayName();
			}
			return qualName;
		}

		// Every other object appends its local name to the parent's qualified name, recursing up
		// to the nearest package, unit or parentless ancestor.
		return ModelIdParser.getQualName(parent.getQualName(), getLocalName());
	}

	/**
	 * @return last segment of this element's id (name without the package
	 *         path)
	 */
	protected String getLocalName() {
		// Starts from the id and falls back to the display name when the id is null or empty.
		String name = getId();
		if (name == null || name.equals("")) {
			name = getDisplayName();
		}
		if (name == null || name.equals("")) {
			name = getId();
		}
		// Splits on '.', '[', '/' and ']' and keeps the last segment; Java's split drops trailing
		// empty strings. For example, id "a.b[3]" yields "3", and "pkg/Mod" yields "Mod".
		String spart[] = name.split("[\\.\\[/\\]]"); //$NON-NLS-1$
		if (spart.length > 0) {
			name = spart[spart.length - 1];
		}
		return name;
	}

	/**
	 * {@inheritDoc}
	 * <P>
	 * Because so many of our ModelObjects were constructed using only a name,
	 * we will allow getDisplayName() to return getName().
	 */
	@Override
	public String getDisplayName() {
		checkDisposed();
		// Many objects are built with a name only, so a missing display name falls back to
		// getName.
		if (displayName == null) {
			return getName();
		}

		return displayName;
	}

	/**
	 * Unlike setName, fires no property event.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	// =================================================================================================
	// Accessors
	// =================================================================================================

	/**
	 * Update model information that comes from custom properties only
	 */
	public void refreshCustomProperties() {
		// Order matters here. The radix and number format are first reset to the factory defaults,
		// and then the factory's custom properties are applied so they can override them. Only
		// ModelElement instances then take their display name as hover text.
		setRadix(ModelObjectFactory.getDefaultRadix(), ModelObjectFactory
				.getDefaultNumberFormat());
		if (getFactory() != null) {
			getFactory().applyCustomProperties(this);
		}
		if ((this instanceof ModelElement)) {
			setHoverText(getDisplayName());
		}
	}

	/**
	 * @param newRadix
	 *            new radix, see MTANumber
	 * @param nf
	 *            new number format for this number
	 */
	public void setRadix(int newRadix, NumberFormat nf) {
		// Expects typeAttrs to be set, which both init methods do. Every link of the attributes
		// chain, followed through getNext, gets the new radix and format, but only the head's old
		// radix is compared. A change of 10 to 16 sends an asynchronous ATTR_FORMAT event; 16 to
		// 16 sends none.
		checkDisposed();
		int oldRadix = typeAttrs.getRadix();
		ModelTypeAttributes ast = typeAttrs;

		while (ast != null) {
			ast.setRadix(newRadix);
			ast.setNumberFormat(nf);
			ast = ast.getNext();
		}

		// notify any listeners that the format has changed
		if (newRadix != oldRadix) {
			notifyChangeListeners(new PropertyChangeEvent(this,
					ModelObject.ATTR_FORMAT, oldRadix, newRadix));
		}
	}

	public Image getImage() {
		// The image comes from the plugin image registry, which owns the returned Image, so
		// callers must not dispose it.
		checkDisposed();
		return ModelResourceManager.getPluginImageRegistry()
				.get(getImageKey());
	}

	public String getImageKey() {
		checkDisposed();
		return imageKey;
	}

	public void setImageKey(String key) {
		// The assignment inside the argument list runs after the old key has been read, so the
		// event carries both the old and the new key. PropertyChangeSupport skips the event when
		// the two are equal and non-null.
		bean.firePropertyChange(PROP_IMAGEKEY, this.imageKey,
				this.imageKey = key);
	}

	/**
	 * @return name of this object's package
	 */
	public String getPkgName() {
		// Returns the empty string, not null, when there is no spec package.
		Pkg pkg = getSpecPkg();
		return (pkg == null) ? "" : pkg.getName(); //$NON-NLS-1$
	}

	/**
	 * Sets the name of this ModelObject.
	 * 
	 * @param name
	 */
	public void setName(String name) {
		String oldName = this.name;

		// Returns early when both are the same reference (including both null) or equal strings,
		// so no ATTR_NAME event fires for a no-op.
		if ((name == oldName) || (name != null && name.equals(oldName))) {
			return;
		}

		this.name = name;

		// notify any listeners that the name has changed
		bean.firePropertyChange(ModelObject.ATTR_NAME, oldName, name);
	}

	/**
	 * Set the parent on this object, should only be called in the ModelObject
	 * Constructor or if the object is a child of another object constructor
	 * 
	 * @param parent
	 *            - empty space or actual parent
	 */
	public void setParent(ModelObject parent) {
		// A null argument is ignored, so this never detaches an object, and setting the same
		// parent again does nothing. On a real change the parent's listeners may be copied, and
		// getChildren runs any builders queued on this object.
		if ((parent != null) && (this.parent != parent)) {
			this.parent = parent;
			copyParentChangeListeners();

			// fetching the children runs any pending builders
			List<? extends ModelObject> children = getChildren();
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
				}
			}
		}
	}

	/**
	 * @param parent
	 *            - check if this is the parent of this object
	 * @return true if parent is the parent of this object
	 */
	public boolean hasParent(ModelObject parent) {
		return this.parent != null && this.parent.equals(parent);
	}

	// =================================================================================================
	// Model Data Accessors
	// =================================================================================================

	/**
	 * @return dynamic attribute of this object (may be null)
	 */
	public ModelTypeAttributes getTypeAttrs() {
		return typeAttrs;
	}

	/**
	 * Sets the type of this element; subclasses may override.
	 * 
	 * @see ModelUnit#setType()
	 * @see ModelStructure#setType()
	 */
	protected void setType() {
		// This class leaves type null; subclasses override this method. init calls it right after
		// setCode.
		type = null;
	}

	/**
	 * Determine the string that will be used to set this type
	 * 
	 * @see ModelPackage#setCode()
	 * @see ModelInstance#setCode()
	 */
	protected void setCode() {
		// This class leaves code null; subclasses override this method. init calls it before
		// setType.
		code = null;
	}

	/**
	 * @return fully qualified property string name
	 */
	public String getFormattedPropertyName() {
		// Joins names with '.' from just below the root down to this object. For a chain root >
		// Clock > tick, Clock gives "Clock" and tick gives "Clock.tick". The ModelObjectRoot's own
		// name is never included, and an empty name adds no segment.
		String qname = null;
		if (parent != null && !(parent instanceof ModelObjectRoot)) {
			qname = parent.getFormattedPropertyName();
		}
		if (qname == null) {
			qname = getName();
		} else {
			String name = getName();
			if (name != null && name.length() > 0) {
				qname = qname.concat(".").concat(name); //$NON-NLS-1$
			}
		}
		return qname;
	}

	/**
	 * @return package this element is associated with
	 */
	public ModelPackage getPackage() {
		// Walks parents from this object until it reaches a ModelPackage, and returns null when
		// the top of the chain is reached first.
		ModelObject current = this;
		while (!(current instanceof ModelPackage)) {
			if (current.parent == null) {
				return (current instanceof ModelPackage) ? (ModelPackage) current
						: null;
			}
			current = current.parent;
		}
		return (ModelPackage) current;
	}

	/**
	 * Retrieves properties from the ModelPackage associated with this element
	 * (or with its display parent), otherwise the factory's defaults.
	 * 
	 * @return properties information
	 */
	public Properties getCustomProperties() {
		// Lookup order: this element's package. Without one, the factory defaults are used when
		// the display parent is absent or equal to the parent; otherwise the display parent's
		// package is used, falling back to the factory defaults.
		Properties p = null;
		ModelPackage pkg = getPackage();
		if (pkg != null) {
			p = pkg.getCustomProperties();
		} else if ((displayParent == parent) || displayParent == null) {
			p = ModelObjectFactory.getCustomProperties();
		} else {
			ModelPackage displayPackage = displayParent.getPackage();
			if (displayPackage != null) {
				p = displayPackage.getCustomProperties();
			} else {
				p = ModelObjectFactory.getCustomProperties();
			}
		}
		return p;
	}

	/**
	 * @return NumberFormat for this element (or element's parents)
	 */
	public NumberFormat getNumberFormat() {
		// Looks up "<formatted name>.radix" in the custom properties, such as "Clock.tick.radix",
		// and falls back to the factory's default radix id.
		DecimalFormat nf = ModelTypeAttributes.getScientificFormat();
		Properties cp = getCustomProperties();

		String name = getFormattedPropertyName();
		String radix = cp.getProperty(name + ".radix"); //$NON-NLS-1$
		if (radix == null) {
			radix = ModelObjectFactory.getDefaultRadixId();
		}

		// The scientific DecimalFormat is returned when no radix id is found at all or the id is
		// "sci"; any other id yields null.
		if (radix == null) {
			return nf;
		} else if (radix.compareTo("sci") == 0) { //$NON-NLS-1$
			return nf;
		}
		return null;
	}

	/**
	 * @param setAs
	 *            - type of assignment
	 * @param asSet
	 *            - whether the property is set
	 */
	public void setAssignmentType(char setAs, boolean asSet) {
		// The two values are stored independently: asSet records whether a value was set, whatever
		// assignment character setAs holds.
		this.setAs = setAs;
		this.asSet = asSet;
	}

	/**
	 * @return one of the values: '+', '=', '-', '$', '|', '&', '<' '>' @;
	 *         respectively: "extended" (+), "assigned"(=), "default"(-),
	 *         "initial"($), OR, AND, SHL, SHR or simple will return *
	 */
	public char getAssignmentType() {
		return setAs;
	}

	/**
	 * @return true if the setting was set in the datafile
	 */
	public boolean getAssignmentSet() {
		return asSet;
	}

	/**
	 * Initializes this element from a model node.
	 * 
	 * @param modelNode
	 *            - node this element is built from
	 * @param parent
	 *            - parent of this element
	 */
	protected void init(IModelNode modelNode, ModelObject parent) {
		// specObj is assigned first because the ConfigData built below and the later name lookups
		// read it. Parent and display parent are set before the name, code and type.
		this.specObj = modelNode.getSpecObj();
		setParent(parent);
		setDisplayParent(parent);
		setName(modelNode.getName());
		setCode();
		setType();
		setModelNode(modelNode);
		// The attributes chain is created after the model node is in place, and receives its
		// ConfigData below.
		typeAttrs = ModelTypeAttributesFactory.createModelTypeAttributes(this,
				null);
		// A node value that is already ConfigData is used as it is; any other value is wrapped
		// together with the spec node, so the type attributes always get a ConfigData.
		Object oval = modelNode.getValue();
		ConfigData cfg = null;
		if (oval instanceof ConfigData) {
			cfg = (ConfigData) oval;
		} else {
			cfg = new ConfigData(oval, specObj);
		}
		typeAttrs.setConfigData(cfg);
		// The hover text starts as the name; getHoverText later prefers XDoc text from the spec
		// node when that is not already contained in it.
		setHoverText(getName());
	}

	/**
	 * Variant without a model node. A null name leaves name unset so that getName later derives it
	 * from the spec node, and no ConfigData is given to the type attributes.
	 */
	protected void init(String name, Node spec, ModelObject parent) {
		this.specObj = spec;
		setParent(parent);
		setDisplayParent(parent);
		if (name != null)
			setName(name);
		setCode();
		setType();
		typeAttrs = ModelTypeAttributesFactory.createModelTypeAttributes(this,
				null);
		setHoverText(getName());
	}

	/**
	 * Constructs a ModelObject without any links to higher elements
	 */
	public ModelObject(ModelObjectFactory factory, String name) {
		XDCLogger.Entering(this.getClass().getSimpleName(), "ModelObject", //$NON-NLS-1$
				name);
		// setFactory has to come before init, because init ends in getName, whose checkDisposed
		// throws while the factory is still null.
		setFactory(factory);

		init(name, null, null);
		XDCLogger.Exiting(this.getClass().getSimpleName(), "ModelObject"); //$NON-NLS-1$
		return;
	}

	/**
	 * Constructs a model object from a package spec node. Children are added
	 * lazily when the level allows it.
	 * 
	 * @param pkg
	 * @param node
	 * @param parent
	 */
	public ModelObject(ModelObjectFactory factory, Pkg pkg, Node node,
			ModelObject parent, final int level) {
		XDCLogger.Entering(this.getClass().getSimpleName(), "ModelObject", //$NON-NLS-1$
				new Object[] { pkg == null ? "null" : pkg.toString(),
						node == null ? "null" : node.toString(),
						parent == null ? "null" : parent.toString(),
						new Integer(level) });
		// specPkg and specObj are stored before init so that getName and the queued builder both
		// see them.
		setFactory(factory);
		this.specPkg = pkg;
		this.specObj = node;

		String name = null;
		if (node != null) {
			name = node.getName();
		} else {
			name = null;
		}

		init(name, node, parent);

		// Children are queued, not built: the builder runs on the first getChildren or hasChildren
		// call and expands the spec node's children with the same level.
		if (addChildren(level)) {
			addBuilder(new Runnable() {
				public void run() {
					addChildModelObjects(specPkg, specObj, level);
				}
			});
		}

		XDCLogger.Exiting(this.getClass().getSimpleName(), "ModelObject"); //$NON-NLS-1$
	}

	public ModelObject(ModelObjectFactory factory, Pkg pkg, Node node,
			ConfigData cfgData, ModelObject parent, int level) {
		this.factory = factory;
	}

	/**
	 * Slightly simplified constructor. You must have an IModelNode, use specific methods for XDC/STD elements.
	 * 
	 * @param factory
	 *            - object frequently used to build related elements
	 * @param modelNode
	 *            - node this element is built from
	 * @param parent
	 *            - parent of this element
	 * @param level
	 *            - number of depth levels to add from node
	 */
	public ModelObject(ModelObjectFactory factory, IModelNode modelNode,
			ModelObject parent, final int level) {
		XDCLogger.Entering(this.getClass().getSimpleName(), "ModelObject", //$NON-NLS-1$
				new Object[] { modelNode == null ? "null" : modelNode.getName(),
						parent == null ? "null" : parent.getName(),
						new Integer(level) });
		// The model node is dereferenced without a null check, so a node is required here.
		setFactory(factory);
		this.specPkg = modelNode.getSpecPkg();
		this.specObj = modelNode.getSpecObj();

		// cfgData keeps the node value on this object; init separately wraps the same value for
		// the type attributes when it is not already ConfigData.
		Object obj = modelNode.getValue();
		if (obj instanceof ConfigData) {
			cfgData = (ConfigData) obj;
		} else {
			cfgData = new ConfigData(obj, specObj);
		}
		init(modelNode, parent);

		// The builder reads getModelNode when it runs, so it expands whichever script or config
		// node is current at that point, which need not be the node passed in.
		if (addChildren(level)) {
			addBuilder(new Runnable() {
				public void run() {
					addChildModelObjects(getModelNode(), level);
				}
			});

		}
		XDCLogger.Exiting(this.getClass().getSimpleName(), "ModelObject"); //$NON-NLS-1$
	}

	// =================================================================================================
	// Parsing / Building Tree
	// =================================================================================================

	/**
	 * Adds any child elements to the list of model children
	 * 
	 * @param pkg
	 *            - package to enable the glue logic between model programs and
	 *            model elements
	 * @param node
	 *            - node to create model elements from
	 */
	public void addChildModelObjects(Pkg pkg, Node node, final int level) {
		XDCLogger.Entering(this.getClass().getSimpleName(),
				"addChildModelObjects", new Object[] {
						pkg == null ? "null" : pkg.toString(),
						node == null ? "null" : node.toString() });
		// Each spec child is turned into an object by the factory and appended with addChild,
		// which fires one indexed PROP_CHILDREN event per child; a null result adds nothing.
		if (node != null && node.getChildren() != null
				&& !node.getChildren().isEmpty()) {
			List<?> elements = node.getChildren();

			if (elements != null) {
				for (int i = 0; i < elements.size(); i++) {
					// Factory will associate children/parent relation
					ModelObject object = getFactory().createModelObject(pkg,
							(Node) elements.get(i), this, level);
					if (object != null) {
						addChild(object);
					}
				}
			}
		}
		XDCLogger.Exiting(this.getClass().getSimpleName(),
				"addChildModelObjects");
	}

	/**
	 * Adds any child elements to the list of model children
	 * 
	 * @param node
	 *            - node to create model elements from
	 */
	public void addChildModelObjects(IModelNode node, final int level) {
		XDCLogger.Entering(this.getClass().getSimpleName(),
				"addChildModelObjects", new Object[] {
						node == null ? "null" : node.toString(),
						new Integer(level) });

		if (node != null) {
			IModelNode children[] = node.getElements();

			// Organize the children list for speedy lookup
			Map<String, ModelObject> lookupChildren = new HashMap<String, ModelObject>();
			for (ModelObject object : childList) {
				lookupChildren.put(object.getName(), object);
			}

			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					ModelObject object = lookupChildren.get(children[i]
							.getName());
					if (object == null) {
						// Factory will associate children/parent relation
						object = getFactory().createModelObject(children[i],
								this, level);
						if (object != null) {
							addChild(object);
						}
					} else {
						// Reusing the child: setModelNode may queue a new builder on it when the
						// node differs from its current one.
						object.setModelNode(children[i]);
					}
				}
			}

			// add in the properties as well
			children = node.getProperties();
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					ModelObject object = lookupChildren.get(children[i]
							.getName());
					if (object == null) {
						// Factory will associate children/parent relation
						object = getFactory().createModelObject(
								children[i], this, level);
						if (object != null) {
							addChild(object);
						}
					} else {
						object.setModelNode(children[i]);
					}
				}
			}
		}
		XDCLogger.Exiting(this.getClass().getSimpleName(),
				"addChildModelObjects");
	}

	/**
	 * This "default" value could be overridden in subclasses and is used in
	 * children issues
	 * 
	 */
	public int getChildLevel() {
		// Returns LEVEL_STD (10); subclasses can override it to change what addChildren allows.
		return s_childLevel;
	}

	/**
	 * @param level
	 *            - returns true if the level is less than this more specific
	 *            added levels indicate things added earlier in the chain
	 * @return true if we should process children at this level
	 */
	public boolean addChildren(final int level) {
		// Strictly greater than: a level of 10 gives false, and 20 gives true.
		return getChildLevel() < level;
	}

	/**
	 * @param childLevel
	 *            higher priority level - what is allowed?
	 * @param level
	 *            - lower priority level - what was requested?
	 * @return true if the level is less than this more specific added levels
	 *         indicate things added earlier in the chain
	 */
	public static boolean canAdd(final int childLevel, final int level) {
		// For example, canAdd(2, 3) is true, canAdd(3, 2) is false, and canAdd(x, 0) is always
		// true because LEVEL_ROOT allows everything.
		return childLevel <= level || level == LEVEL_ROOT;
	}

	/**
	 * Returns the documentation object for this ModelObject, if available.
	 * 
	 * @return XDoc - doc for this element
	 */
	public XDoc getDoc() {
		// Builds a fresh XDoc from the spec node on each call.
		return (specObj == null) ? null : specObj.makeXDoc();
	}

	// =================================================================================================
	// Children Management
	// =================================================================================================

	/**
	 * @return parent of this object
	 */
	public ModelObject getParent() {
		checkDisposed();
		return parent;
	}

	/**
	 * Helper method. Will throw an IllegalArgumentException if a child with the
	 * same name is already a child of this object
	 * 
	 * @param child
	 *            - child of this model object
	 */
	protected void checkNewChild(ModelObject child) {
		// Compares names with equals against every current child. addChild does not call this, so
		// duplicates are rejected only where a caller invokes it.
		String name = child.getName();
		Iterator<? extends ModelObject> iterator = childList.iterator();
		while (iterator.hasNext()) {
			if ((iterator.next()).getName().equals(name)) {
				throw new IllegalArgumentException("Duplicate child name"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Adds one child node to this element
	 * 
	 * @param child
	 *            - added to the end of the list
	 */
	public void addChild(ModelObject child) {
		// The new child is appended first and then given this object as parent, which copies
		// listeners and runs the child's own builders. The event reports index size - 1 with a
		// null old value.
		childList.add(child);
		child.setParent(this);
		bean.fireIndexedPropertyChange(PROP_CHILDREN, childList.size() - 1,
				null, child);
	}

	/**
	 * Sets the child at the given index (appends if index equals the number of
	 * children) and makes this model object its parent
	 * 
	 * @param index
	 *            - position of the child
	 * @param child
	 *            - child of this model object
	 */
	public void setChildren(int index, ModelObject child) {
		// With 3 children, index 3 appends and index 1 replaces; a larger index makes List.set
		// throw IndexOutOfBoundsException. setParent ignores null, so the first call has no
		// effect, and a replaced child keeps its parent reference.
		ModelObject old = index < childList.size() ? childList.get(index)
				: null;
		child.setParent(null);

		if (index == childList.size()) { // equals size if new child
			childList.add(child);
		} else { // otherwise, existing child
			childList.set(index, child);
		}
		child.setParent(this);
		bean.fireIndexedPropertyChange(PROP_CHILDREN, index, old, child);
	}

	/**
	 * @param index
	 *            of child element
	 * @return child of this model object
	 */
	public ModelObject getChildren(int index) {
		return childList.get(index);
	}

	/**
	 * Remove the child from this element. No changes to the parent reference.
	 * 
	 * @param child
	 *            - child that is no longer part of this element.
	 */
	public void removeChild(ModelObject child) {
		int index;

		// Removes only the first element equal to the argument. The setParent(null) call leaves
		// the child's parent reference unchanged because setParent ignores null.
		index = childList.indexOf(child);
		if (index >= 0) {
			childList.remove(index);
			child.setParent(null);
			bean.fireIndexedPropertyChange(PROP_CHILDREN, index, child, null);
		}
	}

	/**
	 * Removes all children from this element
	 */
	public void removeChildren() {
		// A single event with index 0 and both values null stands for the whole list; the removed
		// children are neither disposed nor detached from this parent.
		int size = childList.size();
		if (size != 0)
		{
			childList.clear();
			bean.fireIndexedPropertyChange(PROP_CHILDREN, 0, null, null);
		}
	}

	protected void updateChildren() {
		// Each stale flag is cleared before the reload. setScriptNodes and setConfigNodes return
		// early when the new array holds the same nodes in the same order.
		if (scriptNode != null && scriptNodesStale) {
			scriptNodesStale = false;
			setScriptNodes(scriptNode.getChildren());
		}
		if (configNode != null && configNodesStale) {
			configNodesStale = false;
			setConfigNodes(configNode.getChildren());
		}
	}

	/**
	 * @return children list
	 */
	public ModelObject[] getChildrenAsArray() {
		// Stale node lists are reloaded before getChildren runs the queued builders.
		updateChildren();
		List<? extends ModelObject> children = getChildren();
		return children.toArray(new ModelObject[children.size()]);
	}

	/**
	 * @return children list
	 */
	public List<ModelObject> getChildren() {
		// Returns the live synchronized list after running any queued builders, so the caller sees
		// later additions and removals.
		checkDisposed();
		runBuilders();
		return childList;
	}

	/**
	 * @return true if this node has children
	 */
	public boolean hasChildren() {
		// Runs the queued builders first, so the answer covers children that are built lazily.
		runBuilders();
		return !childList.isEmpty();
	}

	/**
	 * @param adapter
	 *            - object type to adapt to
	 * @return this object, its project, or the adapter manager's result
	 */
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		// Resolution order: this object when it is an instance of the requested type; for
		// IProject, the project of the file edited by a ProgramConfigurationEditor that owns the
		// root; otherwise the platform adapter manager.
		if (adapter.isInstance(this)) {
			return this;
		} else if (adapter.equals(IProject.class) && getModelObjectRoot() != null) {
			IModelObjectTreeOwner owner = getModelObjectRoot().getOwner();
			if (owner instanceof ICfgSessionEditor) {
				IFile file = ((ICfgSessionEditor) owner).getConfigFile().getResource();
				if (file != null) {
					return file.getProject();
				}
			}
		}
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	// =================================================================================================
	// Property Retrieval
	// =================================================================================================

	/**
	 * Returns the hover help information, built from the class and the
	 * description.
	 * 
	 * @return String - the description combined with the detail XDocs (if
	 *         available)
	 */
	public String getHoverText() {
		checkDisposed();
		// Computes XDoc text from the spec node on every call. If the stored hover text already
		// contains that text, the stored text wins as the fuller one: stored "Clock: tick period"
		// with XDoc "tick period" returns the stored string. Without XDoc text, the stored text is
		// returned.
		XDocHoverTextHelper helper = new XDocHoverTextHelper();

		helper.setNode(specObj);

		String newText = helper.getHoverText();

		if ((newText != null) && (hoverText != null)
				&& (hoverText.contains(newText))) {
			newText = hoverText;
		}

		return (newText != null) ? newText : hoverText; // returns the most
														// accurate hover, else
														// the default value
														// assigned
	}

	/**
	 * @param text
	 *            - object's hover text (usually passed along to a ModelPackage)
	 */
	public void setHoverText(String text) {
		// notify any listeners that hover text has changed
		if ((hoverText == null) || (text == null)
				|| hoverText.compareTo(text) != 0) {
			// Fires whenever either value is null or the texts differ. The assignment inside the
			// argument list runs after the old text has been read.
			bean.firePropertyChange(PROP_HOVERTEXT, this.hoverText,
					hoverText = text);
		}
	}

	// =================================================================================================
	// Grace Model (utilizes typeAttrs definitions)
	// =================================================================================================

	/**
	 * This method is present in both Data (workspace) and Model (program)
	 * classes. It should be a common interface for all model data
	 * 
	 * @return the Derived class for this class will dictate value. Enum for
	 *         example is an int
	 */
	public Object getValue() {
		checkDisposed();
		// The meaning of the value depends on the attribute type; an enum, for example, yields an
		// int.
		return typeAttrs.getValue();
	}

	/**
	 * This method is the GUI String Display Value of the field
	 * 
	 * @return the Derived class for this class will dictate value
	 */
	public String getDisplayValue() {
		checkDisposed();
		// A null display value is shown as the "misc.Null" resource string instead.
		String result = typeAttrs.getDisplayValue();
		if (result == null) {
			result = ModelResourceManager.getResourceString("misc.Null");
		}
		return result;
	}

	/**
	 * @return true if we allow this element at the top level
	 */
	public boolean isRoot() {
		return false;
	}

	/**
	 * A package object has top level scope in XDC
	 * 
	 * @return true if we allow this element in the path for a package config
	 *         section
	 */
	public boolean isPackage() {
		checkDisposed();
		// Decided by the type of the spec node, not by whether this object is a ModelPackage.
		if (specObj instanceof Pkg) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if this is a ModelConfig
	 */
	public boolean isConfig() {
		checkDisposed();
		return this instanceof ModelConfig;
	}

	/**
	 * @return true if this is not a config and is a module under a package or
	 *         a DisplayConnection, or an instance whose parent is at the top
	 */
	public boolean isAtTop() {
		// Configs are never at the top. A module is at the top when its parent is a package or a
		// DisplayConnection, and an instance is at the top when its parent is, which recurses
		// through nested instances up to such a module.
		if (!isConfig()
				&& ((isModule() && getParent().isPackage())
						|| (isModule() && getParent() instanceof DisplayConnection)
						|| (isInstance() && getParent().isAtTop()))) {
			return true;
		}
		return false;
	}

	/**
	 * Tries to locate type by name (storage must be loaded into memory)
	 * 
	 * @return true if this is a module
	 */
	public boolean isModule() {
		checkDisposed();
		// Asks the model node first and falls back to the type attributes; the result is false
		// when neither exists.
		if (getModelNode() != null)
			return getModelNode().isModule();
		else {
			if (typeAttrs == null) {
				return false;
			}
			return typeAttrs.isModule();
		}
	}

	@Override
	public boolean isProxy() {
		checkDisposed();
		if (getModelNode() != null)
			return getModelNode().isProxy();
		return typeAttrs.isProxy();
	}

	/**
	 * Tries to identify an instance by searching the hierarchy to find a match
	 * 
	 * @return true if this is an instance
	 */
	public boolean isInstance() {
		checkDisposed();
		if (getModelNode() != null)
			return getModelNode().isInstance();
		else {
			if (typeAttrs == null) {
				return false;
			}
			return typeAttrs.isInstance();
		}
	}

	public boolean hasTopScope() {
		if (getModelNode() != null) {
			return getModelNode().hasTopScope();
		}
		return false;
	}

	/**
	 * @return the list of problems with this element (if any)
	 */
	public Problem[] getProblems() {
		checkDisposed();
		// Problems are held in the model's problem set, keyed by this object.
		return getModel().getProblemSet().getProblems(this);
	}

	/**
	 * Clears the problems of this element
	 */
	public void clearProblems() {
		getModel().getProblemSet().clearProblems(this);
	}

	@Override
	public IModelNode[] getProperties() {
		checkDisposed();
		if (getModelNode() != null)
			return getModelNode().getProperties();
		return new IModelNode[0];
	}

	@Override
	public IModelNode[] getElements() {
		checkDisposed();
		// Goes through getChildren, so queued builders run before the children are returned as
		// IModelNode.
		return getChildren().toArray(new IModelNode[0]);
	}

	/**
	 * Concrete object, always contains assignment information (the loaded AST
	 * model, for example)
	 * 
	 * @return script AST node for this object
	 */
	public ScriptNode[] getScriptNodes() {
		// Returns a copy, so editing the array does not change the stored list.
		return scriptNodes.toArray(new ScriptNode[scriptNodes.size()]);
	}

	public ScriptNode getScriptNodes(int index) {
		return scriptNodes.get(index);
	}

	/**
	 * An index equal to the size appends and returns null, while a smaller index replaces the
	 * entry and returns the old node; each stored node is also passed to factory.getModelObject.
	 */
	private ScriptNode internalSetScriptNode(int index, ScriptNode newNode) {
		ScriptNode oldNode;
		if (index == scriptNodes.size()) { // equals size if new child
			scriptNodes.add(newNode);
			oldNode = null;
		} else { // otherwise, existing child
			oldNode = scriptNodes.get(index);
			scriptNodes.set(index, newNode);
		}
		factory.getModelObject(newNode);
		return oldNode;
	}

	public void setScriptNodes(int index, ScriptNode newNode) {
		ScriptNode oldNode = internalSetScriptNode(index, newNode);
		// Fires an indexed PROP_SCRIPTNODES event with the replaced node, or null when the node
		// was appended.
		bean.fireIndexedPropertyChange(PROP_SCRIPTNODES, index, oldNode,
				newNode);
	}

	protected boolean equal(List<?> a, Object[] b) {
		// True only for the same length and the same references in the same order: [n1, n2]
		// against {n1, n2} is true, but distinct objects that are equal by value compare false.
		boolean retval = b.length == a.size();

		if (retval) {
			int i = 0;
			for (Object oa : a) {
				if (oa != b[i++]) {
					retval = false;
					break;
				}
			}
		}

		return retval;
	}

	public void setScriptNodes(ScriptNode[] newNodes) {

		// Returns without any event when the nodes match by reference, which keeps repeated
		// updateChildren calls quiet.
		if (equal(scriptNodes, newNodes)) {
			return;
		}

		// First, discard any existing ScriptNodes set on our children.
		for (ModelObject child : childList) {
			if (child.getScriptNode() != null) {
				child.setScriptNode(null);
			}
		}

		// The list is rebuilt from scratch, and one non-indexed event with a null old value
		// follows instead of one event per index.
		scriptNodes = new ArrayList<ScriptNode>();
		int i = 0;
		for (ScriptNode newNode : newNodes) {
			internalSetScriptNode(i++, newNode);
		}

		// Fire -a- change event (not indexed).
		// Listeners must handle redundant ScriptNode assignment.
		bean.firePropertyChange(PROP_SCRIPTNODES, null, newNodes);
	}

	/**
	 * @return config data nodes for this object
	 */
	public ConfigNode[] getConfigNodes() {
		return configNodes.toArray(new ConfigNode[configNodes.size()]);
	}

	public ConfigNode getConfigNodes(int index) {
		return configNodes.get(index);
	}

	private ConfigNode internalSetConfigNode(int index, ConfigNode newNode) {
		ConfigNode oldNode;
		if (index == configNodes.size()) { // equals size if new child
			configNodes.add(newNode);
			oldNode = null;
		} else { // otherwise, existing child
			oldNode = configNodes.get(index);
			configNodes.set(index, newNode);
		}
		factory.getModelObject(newNode);
		return oldNode;
	}

	/**
	 * Fires an indexed PROP_CONFIGNODES event with the replaced node, or null when the node was
	 * appended.
	 */
	public void setConfigNodes(int index, ConfigNode newNode) {
		ConfigNode oldNode = internalSetConfigNode(index, newNode);
		bean.fireIndexedPropertyChange(PROP_CONFIGNODES, index, oldNode,
				newNode);
	}

	public void setConfigNodes(ConfigNode[] newNodes) {

		// Same flow as setScriptNodes: no-op on a reference-equal array, then children's config
		// nodes cleared, list rebuilt, and one PROP_CONFIGNODES event.
		if (equal(configNodes, newNodes)) {
			return;
		}

		// First, discard any existing ConfigNodes set on our children.
		for (ModelObject child : childList) {
			if (child.getConfigNode() != null) {
				child.setConfigNode(null);
			}
		}

		configNodes = new ArrayList<ConfigNode>();
		int i = 0;
		for (ConfigNode newNode : newNodes) {
			internalSetConfigNode(i++, newNode);
		}

		// Fire -a- change event (not indexed).
		// Listeners must handle redundant ConfigNode assignment.
		bean.firePropertyChange(PROP_CONFIGNODES, null, newNodes);
	}

	// ================================================================================================
	// Property Management (for Edit Views)
	// ================================================================================================

	/**
	 * @return name used for editing
	 */
	public Object getEditableValue() {
		// The property sheet edits the element through its name.
		return this.getName();
	}

	/**
	 * This method is rooted within the ModelTypeAttribute section, but has a
	 * facility to be overridden by elements with a model node.
	 * 
	 * @return a property descriptor for each attribute
	 * @see ModelTypeAttributes#getPropertyDescriptors()
	 * @see ModelTypeAttributes#getPropertyValue(Object)
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// With a model node and a type that can expand (not bool, enum, function, module or
		// instance, nor MTAAny), each property node gets one plain descriptor whose id and label
		// are both the node name.
		if (getModelNode() != null) {
			// if this is a boolean or an enum type element, don't let it expand
			// further
			if (!typeAttrs.isBool() && !typeAttrs.isEnum()
					&& !typeAttrs.isFunction() && !typeAttrs.isModorInst()
					&& !(typeAttrs instanceof MTAAny)) {
				IPropertyDescriptor[] result = null;
				IModelNode[] children = getModelNode().getProperties();
				// A null property array is replaced by this object's ModelConfig children; an
				// empty array gives an empty descriptor list instead.
				if (children == null) { // fall back to ModelConfig children
					ArrayList<ModelObject> array = new ArrayList<ModelObject>();
					if (childList.size() > 0) {
						for (int i = 0; i < childList.size(); i++) {
							if (childList.get(i) instanceof ModelConfig) {
								array.add(childList.get(i));
							}
						}
					}
					children = array.toArray(new IModelNode[0]);
				}
				if (children != null) {
					result = new IPropertyDescriptor[children.length];
					for (int i = 0; i < children.length; i++) {
						IModelNode idn = children[i];
						result[i] = new PropertyDescriptor(idn.getName(),
								idn.getName());
					}
				}
				return result;
			}
		}
		// Without a model node, or for types that must not expand, the type attributes supply the
		// descriptors.
		return typeAttrs.getPropertyDescriptors();
	}

	/**
	 * @param propertyId
	 *            - property name that is the key of the value database. Name
	 *            used if id "NAME"
	 * @return value or "[object]"
	 * @see ModelTypeAttributes#getPropertyValue(Object propertyId)
	 */
	public Object getPropertyValue(Object propertyId) {
		checkDisposed();

		// ATTR_NAME is answered with the name before anything else.
		if (propertyId instanceof String) {
			if (((String) propertyId).compareTo(ModelObject.ATTR_NAME) == 0) {
				return getName();
			}
		}

		// See if some of these were reported by the data model
		if (modelNode != null) {
			if (typeAttrs instanceof MTAMobject) {
				// We have a modelObject vector ast that should already have
				// properties created in it
			} else {
				// Pick up common resource attributes for this object here
				if (((typeAttrs instanceof MTAQPointer) == false)) {
					IModelNode[] props = modelNode.getProperties();
					if (props != null) {
						for (IModelNode m : props) {
							if (m.getName().compareTo((String) propertyId) == 0) {
								return m.getDisplayValue();
							}
						}
					} else if (childList.size() > 0) {
						for (int i = 0; i < childList.size(); i++) {
							ModelObject mType = childList.get(i);
							if (mType.getName().compareTo((String) propertyId) == 0) {
								return mType.getDisplayValue();
							}
						}
					}
				}
			}
		}
		return typeAttrs.getPropertyValue(propertyId);
	}

	/**
	 * @param propertyId
	 *            any extended property data
	 * @return false to display the value in a grey color
	 */
	public boolean isPropertySet(Object propertyId) {
		return typeAttrs.isPropertySet(propertyId);
	}

	/**
	 * @param propertyId
	 *            resets this property to a default or unset state
	 */
	public void resetPropertyValue(Object propertyId) {
		// Problems are cleared before the reset so that stale problems do not outlive the old
		// value.
		clearProblems();
		typeAttrs.resetPropertyValue(propertyId);
	}

	/**
	 * @param id
	 *            can be name or extended child/multi-value/extended property
	 * @param value
	 *            for value, (currentvalue id) or "editvalue"
	 * @see ModelTypeAttributes#setPropertyValue(Object,Object)
	 * @see ModelConfig#setValue(Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		checkDisposed();
		// Writes go through the model; internalSetPropertyValue is the path that clears problems
		// and writes into the type attributes.
		getModel().setPropertyValue(this, id, value);
	}

	/**
	 * Custom methods should implement in derived classes to handle special
	 * cases.
	 * 
	 * @param id
	 * @param value
	 * @see ModelObject#setPropertyValue(Object,Object)
	 * @see ModelConfig#setValue(Object)
	 */
	public void internalSetPropertyValue(Object id, Object value) {
		clearProblems();
		typeAttrs.setPropertyValue(id, value);
	}

	// ===================================================================================================
	// Section: Static Misc
	// ===================================================================================================

	public String getTypeCategory() {
		String category = null;
		// Null when there is no model node.
		if (getModelNode() != null) {
			category = getModelNode().getTypeCategory();
		}
		return category;
	}

	/**
	 * Compares by reference, not equals, and returns the node found or null.
	 */
	public static Node contains(List<? extends Node> array, Node comparison) {
		Iterator<? extends Node> iter = array.iterator();
		Node result = null;
		while (iter.hasNext()) {
			Node node = iter.next();
			if (comparison == node) {
				result = node;
				break;
			}
		}
		return result;
	}

	/**
	 * @param array
	 *            - objects to search
	 * @param name
	 *            - name to look for
	 * @return the first object with the given name, or null
	 */
	public static ModelObject find(List<? extends ModelObject> array, String name) {
		return find(array, name, false);
	}

	/**
	 * Linear scan that returns the first exact, case-sensitive match on the name or, when use_id
	 * is set, on the id; null when nothing matches.
	 */
	public static ModelObject find(List<? extends ModelObject> array, String name, boolean use_id) {
		Iterator<? extends ModelObject> iter = array.iterator();
		ModelObject result = null;
		boolean found = false;
		while (iter.hasNext()) {
			ModelObject node = iter.next();
			String value;
			if (!use_id) {
				value = node.getName();
			} else {
				value = node.getId();
			}
			if (value.compareTo(name) == 0) {
				result = node;
				found = true;
				break;
			}
		}
		if (!found) {
			result = null;
		}
		return result;
	}
	
	/**
	 * useFormattedPropertyName takes priority over use_id, so "Clock.tick" matches by its dotted
	 * path.
	 */
	public static ModelObject find(List<? extends ModelObject> array, String name, boolean use_id, boolean useFormattedPropertyName) {
		Iterator<? extends ModelObject> iter = array.iterator();
		ModelObject result = null;
		boolean found = false;
		while (iter.hasNext()) {
			ModelObject node = iter.next();
			String value;
			if (useFormattedPropertyName) {
				value = node.getFormattedPropertyName();
			} else if (!use_id) {
				value = node.getName();
			} else {
				value = node.getId();
			}
			if (value.compareTo(name) == 0) {
				result = node;
				found = true;
				break;
			}
		}
		if (!found) {
			result = null;
		}
		return result;
	}

	public static ModelObject find(ModelObject node, String name) {
		ModelObject result = null;

		if (node == null) {
			return result;
		}

		// pkg in the collection will return package
		if (node instanceof FileObject) {
			node = ((FileObject) node).getPackage();
			if (node == null) {
				return result;
			}
		}

		// Depth-first, pre-order search that checks this node before its children: on the name, on
		// the id for non-proxy units and for instances, and on the struct's qualified name for
		// structures.
		if (node.getName().compareTo(name) == 0) // package check first
		{
			result = node;
		} else if ((node instanceof ModelUnit)
				&& !(node instanceof ModelProxy)
				&& (((ModelUnit) node).getId().compareTo(name) == 0)) {
			result = node;
		} else if ((node instanceof ModelInstance)
				&& (((ModelInstance) node).getId().compareTo(name) == 0)) {
			result = node;
		} else if ((node instanceof ModelStructure)
				&& (((Decl.Struct) node.getSpecObj()).getQualName()
						.compareTo(name) == 0)) {
			result = node;
		}
		// compare "parentId.id" for configs and proxies
		else if ((node instanceof ModelConfig)
				|| (node instanceof ModelProxy)) {

			// Configs and proxies match on "parentId.id": a config with id tick under a parent
			// with id Clock matches "Clock.tick".
			ModelObject parent = node.getParent();
			StringBuilder sb = new StringBuilder(String.valueOf(parent.getId()));
			sb.append(".");//$NON-NLS-1$
			sb.append(node.getId());

			if (sb.toString().equals(name)) {
				result = node;
			}
		}

		if (result == null) {

			// getChildren runs queued builders, so a search can build parts of the tree that have
			// not been expanded yet.
			List<? extends ModelObject> children = node.getChildren();

			for (int i = 0; i < children.size(); i++) {
				result = find(children.get(i), name);
				if (result != null) {
					break;
				}
			}
		}
		return result;
	}

	public static ModelObject find(ModelObject root, ModelObject from,
			Comparator<ModelObject> comparator) {
		if (root == null) {
			return null;
		}

		// A zero result is a match, and a negative result searches the children in order; a
		// positive result prunes this subtree without looking below it.
		int comp = comparator.compare(root, from);
		if (comp == 0) {
			return root;
		} else if (comp < 0) {
			List<? extends ModelObject> children = root.getChildren();
			for (ModelObject child : children) {
				ModelObject match = find(child, from, comparator);
				if (match != null) {
					return match;
				}
			}
		}

		return null;
	}

	public static ModelObject find(ModelObject root, ModelObject from) {
		// CompareByName returns only 0 or -1, so every subtree is searched until a match turns up.
		return find(root, from, new CompareByName());
	}

	// =====================================================================[[======
	// Section: Glue Logic
	// ===================================================================================================

	public void setModelNode(IModelNode modelNode) {
		// The raw node is stored as modelNode and also passed to setScriptNode or setConfigNode
		// according to its runtime type; the assertion, checked only when assertions are enabled,
		// expects one of the two to be set afterwards.
		this.modelNode = modelNode;
		if (modelNode instanceof ScriptNode) {
			setScriptNode((ScriptNode) modelNode);
		}
		if (modelNode instanceof ConfigNode) {
			setConfigNode((ConfigNode) modelNode);
		}
		assert (scriptNode != null || configNode != null);
	}

	private void markScriptNodeStale() {
		scriptNodesStale = true;
		// A PROP_CHILDREN event with null values tells views to refresh; the list itself is
		// reloaded on the next getChildrenAsArray.
		bean.firePropertyChange(PROP_CHILDREN, null, null);
	}

	public void setScriptNode(final ScriptNode scriptNode) {
		checkDisposed();
		// Only a different node triggers work. Its children are queued for lazy expansion at
		// LEVEL_ALL, with exceptions logged rather than thrown, and then PROP_SCRIPTNODE and a
		// PROP_CHILDREN event fire. Builders queued earlier stay queued, so each change adds one
		// more.
		if (scriptNode != this.scriptNode) {
			ScriptNode oldNode = this.scriptNode;
			this.scriptNode = scriptNode;
			// Kick off a builder to "go get children" as necessary
			addBuilder(new Runnable() {
				public void run() {
					try {
						addChildModelObjects(scriptNode, LEVEL_ALL);
					} catch (Exception e) {
						XDCLogger.LogException(e);
					}
				}
			});
			bean.firePropertyChange(PROP_SCRIPTNODE, oldNode, scriptNode);
			markScriptNodeStale();
		}
	}

	private void markConfigNodeStale() {
		configNodesStale = true;
		bean.firePropertyChange(PROP_CHILDREN, null, null);
	}

	public void setConfigNode(final ConfigNode configNode) {
		checkDisposed();
		// Mirrors setScriptNode for the config side: queues a LEVEL_ALL expansion and fires
		// PROP_CONFIGNODE and then PROP_CHILDREN.
		if (configNode != this.configNode) {
			ConfigNode oldNodes = this.configNode;
			this.configNode = configNode;
			// Kick off a builder to "go get children" as necessary
			addBuilder(new Runnable() {
				public void run() {
					try {
						addChildModelObjects(configNode, LEVEL_ALL);
					} catch (Exception e) {
						XDCLogger.LogException(e);
					}
				}
			});
			bean.firePropertyChange(PROP_CONFIGNODE, oldNodes, configNode);
			markConfigNodeStale();
		}
	}

	public ScriptNode getScriptNode() {
		checkDisposed();
		return scriptNode;
	}

	public ConfigNode getConfigNode() {
		return configNode;
	}

	public IModelNode getModelNode() {
		checkDisposed();
		IModelNode result = null;

		// A script node takes priority over a config node.
		if (scriptNode != null) {
			result = scriptNode;
		} else if (configNode != null) {
			result = configNode;
		}

		if (result != null) {
			IModelNode tempResult = result;
			Object o = tempResult;
			// If the chosen node is itself a ModelObject, its own getModelNode is followed
			// repeatedly until a node that is not a ModelObject, or null, is reached.
			while (o instanceof ModelObject) {
				// unwrap model objects down to the underlying model node
				tempResult = ((ModelObject) tempResult)
						.getModelNode();
				o = tempResult;
			}

			if (tempResult != result) {
				result = tempResult;
			}
		}

		return result;
	}

	public IModelNode[] getCreateArgs() {
		return null;
	}

	public IConfigModel getConfigModel() {
		// Walks up the parents until one has a config node, and returns null at the top of the
		// chain.
		if (configNode != null) {
			return configNode.getConfigModel();
		} else if (parent != null) {
			return parent.getConfigModel();
		} else {
			return null;
		}
	}

	// ===================================================================================================
	// Section: Asynchronous Node Creation
	// ===================================================================================================

	public void addBuilder(Runnable builder) {
		// The vector is created lazily, and runBuilders sets the field back to null after taking
		// it.
		if (builders == null) {
			builders = new Vector<Runnable>();
		}
		builders.add(builder);
	}

	protected void runBuilders() {
		if (builders == null)
			return;
		// The field is cleared before any builder runs, so each builder runs only once. A nested
		// getChildren call made during the run returns without repeating them, and work queued
		// during the run lands in a new vector for a later call.
		Vector<Runnable> r = builders;
		builders = null;
		for (Runnable pr : r) {
			pr.run();
		}
	}

	// ===================================================================================================
	// Section: Utility Methods
	// ===================================================================================================

	/**
	 * Given a model object, find its parent ModelConfig instance.
	 * 
	 * @param modelObj
	 *            - the modelObject whose parent ModelConfig instance
	 *            we wish to find.
	 * @return ModelConfig - the ModelConfig of modelObj or null if
	 *         modelObj not in a ModelConfig.
	 */
	public static ModelConfig findParentConfig(ModelObject modelObj) {
		ModelConfig result = null;

		ModelObject current = modelObj;

		// The start object itself is checked first, so a ModelConfig returns itself.
		while ((current != null) && !current.isConfig()) {
			current = current.getParent();
		}

		if ((current != null) && (current instanceof ModelConfig)) {
			result = (ModelConfig) current;
		}

		return result;
	}

	/**
	 * Given a model object, find the nearest object (itself or an ancestor)
	 * that is at the top.
	 * 
	 * @param modelObj
	 *            - the modelObject to start from
	 * @return ModelObject - the first object for which isAtTop() is true, or
	 *         null if there is none.
	 */
	public static ModelObject findParentModInst(ModelObject modelObj) {
		ModelObject current = modelObj;

		// The start object itself is checked first; the result is null when no object up the chain
		// is at the top.
		while ((current != null) && !current.isAtTop()) {
			current = current.getParent();
		}

		return current;
	}

	/**
	 * Checks to see if node is an instance "name" node specified in the
	 * meta model
	 * 
	 * @param node
	 *            - node that represents a "name" property
	 * @return true if instance.name == node
	 */
	public static boolean isName(IModelNode node) {
		// True only for a node whose display name is exactly "name" and whose parent is named
		// "instance"; a non-null node must have a parent.
		if (node == null) {
			return false;
		}
		String displayName = node.getDisplayName();
		String name = node.getParent().getName();
		if (displayName.compareTo("name") != 0) {
			return false;
		}
		if (name.compareTo("instance") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if this node is the given item directly below an xdc.cfg.Program
	 * node in the data model
	 * 
	 * @param node
	 *            - node to check
	 * @param prop
	 *            - display name of the item
	 * @return true if the item below the program has the given display name
	 */
	public static boolean isProgramItem(IModelNode node, String prop) {
		// Climbs until an ancestor named xdc.cfg.Program and compares the display name of the node
		// just below it on the path. For cpu > attrs > x under Program, the item checked is cpu,
		// so the test is true for the cpu node and for everything beneath it.
		if (node == null) {
			return false;
		}

		// get the parent of this node
		IModelNode parentNode = node.getParent();
		IModelNode last = node;
		while (parentNode != null) {
			if (parentNode.getName() != null
					&& parentNode.getName().compareTo("xdc.cfg.Program") == 0) { //$NON-NLS-1$
				if (last.getDisplayName().compareTo(prop) == 0) {
					return true;
				}
				return false;
			}
			last = parentNode;
			parentNode = parentNode.getParent();
		}
		// Also false when no ancestor is an xdc.cfg.Program.
		return false;
	}

	/**
	 * Checks to see if node is a program Program.cpu
	 * 
	 * @param n
	 * @return
	 */
	public static boolean isProgramCpu(IModelNode n) {
		return isProgramItem(n, "cpu");//$NON-NLS-1$
	}

	/**
	 * Checks to see if node is a program Program.build
	 * 
	 * @param n
	 * @return
	 */
	public static boolean isProgramBuild(IModelNode n) {
		return isProgramItem(n, "build");//$NON-NLS-1$
	}

	/**
	 * Checks to see if node is a program Program.platform
	 * 
	 * @param n
	 * @return
	 */
	public static boolean isProgramPlatform(IModelNode n) {
		return isProgramItem(n, "platform");//$NON-NLS-1$
	}

	private void checkDisposed() {
		// Throws IllegalStateException once the factory has been cleared by dispose.
		if (isDisposed()) {
			throw new IllegalStateException("ModelObject is already disposed");//$NON-NLS-1$
		}
	}

	public boolean isDisposed() {
		if (factory == null) {
			return true;
		}
		return false;
	}

	@Override
	public void dispose() {
		// A second call returns at once because the factory is already null.
		if (isDisposed()) {
			return;
		}

		parent = null;
		displayParent = null;
		builders = null;
		// Children are disposed recursively before the list is cleared, and the owned script,
		// config and ConfigData nodes are disposed too. The factory is cleared last, so getters
		// keep working during teardown and throw afterwards.
		for (int i = 0; i < childList.size(); i++) {
			childList.get(i).dispose();
		}
		childList.clear();
		changeListeners.clear();

		specPkg = null;
		specObj = null;

		if (scriptNode != null) {
			scriptNode.dispose();
			scriptNode = null;
		}
		if (configNode != null) {
			configNode.dispose();
			configNode = null;
		}

		if (cfgData != null) {
			cfgData.dispose();
			cfgData = null;
		}

		name = null;
		displayName = null;
		typeAttrs.dispose();
		code = null;
		type = null;

		initVal = null;

		imageKey = null;
		hoverText = null;
		factory = null;
	}

	/**
	 * This comparator compares ModelObject instances based on identity alone; if two
	 * instances are same (==), then they are compared equal; otherwise the
	 * first is ordered before the second.
	 */
	public static class CompareByIdentity implements Comparator<ModelObject> {
		/**
		 * Never returns a positive value, so with find every subtree is searched until the same
		 * object is reached.
		 */
		public int compare(ModelObject a, ModelObject b) {
			if (a == b) {
				return 0;
			}
			return -1;
		}
	}
	
	/**
	 * This comparator compares module or instance ModelObjects as equal when
	 * their ids, names ({@link ModelObject#getName}) or display names
	 * ({@link ModelObject#getDisplayName}) match.
	 */
	@SuppressWarnings("deprecation")
	public static class CompareByName implements Comparator<ModelObject>
	{
		
		public int compare(ModelObject a, ModelObject b)
		{
			// Only two modules, or two instances where b is at the top, are compared by id, name
			// and display name. Any other pair, and any pair that does not match, gives -1, so
			// find keeps descending.
			if ((a.isModule() && b.isModule()) || (a.isInstance() && b.isInstance() && b.isAtTop()))
			{
				// module/instance equality is decided on the id, name or
				// display name of the element
				String BOnIdentifier = b.getId();
				if (a.getId().equals(BOnIdentifier) || 
					a.getName().equals(b.getName()) || 
					a.getDisplayName().equals(b.getDisplayName())) 
				{
					return 0;
				} 
				else if (a instanceof DisplayConnection || a instanceof ModelObjectRoot || a.isModule() || a.isPackage()) 
				{
					return -1;
				}
			}			
			return -1;
		}

	}

	// ===================================================================================================
	// Section: A good basic implementation of the Observer Pattern:
	// ===================================================================================================

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// These listeners receive the synchronous bean events (name, hover, image, children,
		// nodes), unlike the IModelObjectChangeListener set notified through asyncExec.
		bean.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		bean.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		bean.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		bean.removePropertyChangeListener(propertyName, listener);
	}

	public ModelObjectFactory getFactory() {
		return factory;
	}

	public void setFactory(ModelObjectFactory modelObjectFactory) {
		// Expects a non-null factory: the object registers itself with the factory's model
		// straight away, so constructors call this first.
		this.factory = modelObjectFactory;
		// register this modelObj with the factory's model
		modelObjectFactory.getModel().registerModelObject(this);
	}

	/**
	 * Apart from get, the Map members ignore their arguments, return fixed values or do nothing.
	 */
	@Override
	public void clear() {
	}

	@Override
	public boolean containsKey(Object key) {
		return false;
	}

	@Override
	public boolean containsValue(Object value) {
		return false;
	}

	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		return null;
	}

	/**
	 * Resolves a key of the form "path" or "path.$property". The path is
	 * looked up through the model; if no property is given, "currentValue" is
	 * used unless the target is a structure or collection.
	 * 
	 * @param obj
	 *            the string representation of the target object path
	 */
	@Override
	public Object get(Object obj) {
	    // Splits the key at the first ".$". For example, "Clock.tick.$currentValue" resolves the
	    // path "Clock.tick" through the model and reads property currentValue, while a key
	    // starting with ".$", such as ".$name", reads the property from this object.
	    String objectPath = obj.toString();
	 
	    String path = null;
	 
	    int ci = objectPath.indexOf(".$");
	 
	    // property name after ".$"
	    String toDest = (ci >= 0 ? objectPath.substring(ci + 2) : null);
	    path = (ci > 0 ? objectPath.substring(0, ci) : (ci < 0 ? objectPath : null));
	    ModelObject target = ModelObject.this;
	 
	    if (path != null) {
	      target = getModel().get(ModelObject.this, path);
	 
	    }
	    
	    // Without an explicit property, a target that is neither an MTAStruct nor an
	    // MTAQCollection yields its currentValue property, whereas structures and collections are
	    // returned as objects. A path that cannot be resolved gives null.
	    if (toDest == null && target!=null) 
	    {
	      // if not a structure or collection, use the current value
	      ModelTypeAttributes mta = target.getTypeAttrs();
	      if (!(mta instanceof MTAStruct || mta instanceof MTAQCollection))
	      {
	        toDest = "currentValue";
	      }
	    }
	 
	    if (toDest != null && target != null) 
	    {
	      return target.getPropertyValue(toDest);
	 
	    } else 
	    {
	      return (Object)(target);
	    }
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public Set<String> keySet() {
		return null;
	}

	@Override
	public Object put(String key, Object value) {
		return null;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> t) {
	}

	@Override
	public Object remove(Object key) {
		return null;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public Collection<Object> values() {
		return null;
	}

}

/*
 * Holds one element of a configuration tree: an id, a local name, an optional Type and raw value,
 * a parent link, an ordered child list, and create arguments for instance nodes. Building a node
 * with a non-null parent appends it to that parent through addChild, which fires an indexed
 * "children" property change to listeners registered on the shared PropertyChangeSupport. The
 * classification queries (isModule, isInstance, isProxy, isPackage, isConfig) all read the Type's
 * spec node or category, and getSpecObj falls back to the model database when the type has no
 * spec. A node counts as disposed once configModel is null; dispose clears every field and
 * recursively disposes children and create args, after which every guarded accessor throws
 * IllegalStateException.
 */
package org.eclipse.rtsc.xdctools.model.elements;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.types.ConfigData;
import org.eclipse.rtsc.xdctools.model.elements.types.Type;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * This is the definition of the generic class for Grace Configuration Model
 * elements.
 *
 */
public class ConfigNode implements IConfigNode {

	/** The Constant PROP_CHILDREN. */
	public static final String PROP_CHILDREN = "children";

	/** The Constant PROP_CHILDNODEIDS. */
	public static final String PROP_CHILDNODEIDS = "childNodeIds";

	/** The Constant PROP_PROPERTIES. */
	public static final String PROP_PROPERTIES = "properties";
	
	/** The id. */
	private String id = null;
	
	/** The name. */
	private String name = null;
	
	/** The parent. */
	private IConfigNode parent = null;
	
	/** The type. */
	private Type type = null;
	
	/** The pkg spec. */
	private Pkg pkgSpec = null;
	
	/** The child nodes. */
	private ArrayList<IConfigNode> childNodes = new ArrayList<IConfigNode>();
	
	/** The create args. */
	private ArrayList<IConfigNode> createArgs = null;
	
	/** The value. */
	private Object value = null;
	
	/** The display name. */
	private String displayName = null;
	
	/** The top scope. */
	private boolean topScope = false;
	
	/** The config model. */
	private IConfigModel configModel = null;
	
	/** The bean. */
	protected PropertyChangeSupport bean = new PropertyChangeSupport(this);

	/**
	 * Creates a Config Element in a model.
	 * @param id this is the FULL path to the item usually used to create a alias that can identify a value in a serialized instance.
	 * @param name this is the local part of the path that indicates the model element such as obj{Objects} or a True Name depending on the context.
	 * @param parent This is the parent ConfigNode in the model
	 * @param value This is the value of this Configuration Value. In the ConfigNode this is the raw object for the value. EX: String, Number, Data Node.
	 * @param type this is the type for this value
	 * @param topScope this indicates that in the for a list of elements, this element is displayed at the same tree level as the parent element. Used for organization of the elements.
	 * @param configModel this is the configModel  root element for this ConfigNode. This is used to access objects' NodeDB 
	 */
	public ConfigNode(String id, String name, IConfigNode parent, Object value, Type type, boolean topScope, IConfigModel configModel) {
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.type = type;
		this.value = value;
		this.topScope = topScope;
		// A null configModel makes the node read as disposed from the start, so every guarded
		// method on it would throw.
		this.configModel = configModel;

		// When a parent is specified, register this node as one of its children.
		if (parent != null) {
			// All fields are assigned before this call, so listeners notified by the parent's
			// addChild already see a fully initialised node.
			parent.addChild(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		checkDisposed();
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		checkDisposed();
		// Only a non-instance module whose type has a spec reports the spec's name; every other
		// node returns the local name given at construction or by setName.
		if (isModule() && (type != null) && (type.getSpec() != null)) {
			return type.getSpec().getName();
		} else {
			return name;
		}
	}

	/**
	 * Sets the name.
	 * 
	 * @param name the new name
	 */
	public void setName(String name) {
		checkDisposed();
		this.name = name;
	}

	/**
	 * Sets the top scope.
	 * 
	 * @param topScope the new top scope
	 */
	public void setTopScope(boolean topScope) {
		checkDisposed();
		this.topScope = topScope;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayName() {
		checkDisposed();
		return displayName;
	}

	/**
	 * Sets the display name.
	 * 
	 * @param displayName the new display name
	 */
	public void setDisplayName(String displayName) {
		checkDisposed();
		this.displayName = displayName;
	}

	/**
	 * Returns the spec of the type. If there is none and the value is model
	 * data, the module spec is looked up by the value's name.
	 * 
	 * @return the spec obj
	 */

	@Override
	public Node getSpecObj() {
		checkDisposed();
		Node node = null;

		if (type != null) {
			node = type.getSpec();

		}
		// This fallback runs only when the type is absent or has no spec: model-data values are
		// resolved by name through the model database, and any other value leaves the result null.
		if ((node == null) && (value instanceof IModelData)) {
			String name = ((IModelData)value).getName();
			node = configModel.getModelDB().findModSpec(name);
		}

		return node;
	}

	/**
	 * Returns the type definition for the value represented in this ConfigNode.
	 * @return <code>Type</code> object representing this type
	 */
	public Type getType() {
		checkDisposed();
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type the new type
	 */
	public void setType(Type type) {
		checkDisposed();
		this.type = type;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IConfigNode getParent() {
		checkDisposed();
		return parent;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addChild(IConfigNode child) {
		checkDisposed();
		childNodes.add(child);
		// The event index is the slot just filled, e.g. adding a third child reports index 2; the
		// old value is null and the new value is the added child.
		bean.fireIndexedPropertyChange(PROP_CHILDREN, childNodes.size() - 1,
				null, child);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getElements()
	 */
	/**
	 * Returns an array of ConfigNode objects that is this node children.
	 */
	@Override
	public ConfigNode[] getElements() {
		checkDisposed();
		// The array is typed ConfigNode, so every child must be a ConfigNode or toArray throws
		// ArrayStoreException.
		return childNodes.toArray(new ConfigNode[childNodes.size()]);
	}
	
	/**
	 * Returns the children of this node.
	 */
	public ConfigNode[] getChildren() {
		return getElements();
	}

	/**
	 * Sets the children.
	 * 
	 * @param index the index
	 * @param child the child
	 */
	public void setChildren(int index, ConfigNode child) {
		checkDisposed();
		// An index equal to the current size appends with a null old value, a smaller index
		// replaces in place and reports the previous child, and a larger index makes set throw
		// IndexOutOfBoundsException.
		IConfigNode oldChild = (index < childNodes.size()) ? childNodes.get(index) : null;
		if (index == childNodes.size()) {
			childNodes.add(child);
		} else {
			childNodes.set(index, child);
		}
		bean.fireIndexedPropertyChange(PROP_CHILDREN, index, oldChild, child);
	}

	/**
	 * Gets the children.
	 * 
	 * @param index the index
	 * 
	 * @return the children
	 */
	public IConfigNode getChildren(int index) {
		checkDisposed();
		// An index outside 0 to size minus 1 throws IndexOutOfBoundsException.
		return childNodes.get(index);
	}

	/**
	 * Checks for top scope.
	 * 
	 * @return true, if successful
	 */
	@Override
	public boolean hasTopScope() {
		checkDisposed();
		return topScope;
	}

	/**
	 * Returns true if this ConfigNode refers to an XDC Type with category Mod
	 * and is not an instance.
	 */
	@Override
	public boolean isModule() {
		checkDisposed();
		boolean result = false;
		
		if (type != null) {
			Node spec = type.getSpec();
			
			// A spec with isMod true qualifies only when the type category does not mark the node
			// as an instance, so an instance of a module type reports false.
			if(spec != null && spec.isMod()) {
				if(!isInstance()) {
					result = true;
				}
				
			}
			
		}
		return result;
	}

	/**
	 * Returns true if this ConfigNode refers to an XDC Type with category
	 * Decl.Proxy or its value is a proxy ConfigData.
	 */
	@Override
	public boolean isProxy() {
		checkDisposed();
		boolean result = false;

		if (type != null) {
			// A Decl.Proxy spec decides at once; only otherwise is a ConfigData value consulted,
			// and a null type yields false even when the value is a proxy ConfigData.
			if(type.getSpec() instanceof Decl.Proxy) {
				result = true;
			} else if (value instanceof ConfigData) {
				if(((ConfigData)value).isProxy()){
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
   @Override
   public boolean isPackage() {
      checkDisposed();
      
      boolean result = false;

      if (type != null) {
         Node spec = type.getSpec();

         // The spec's XML tag must equal "package" exactly, case included.
         if((spec != null) && (spec.getXmlTag().compareTo("package") == 0)) {
            result = true;
         }
      }
      return result;
   }

	/**
	 * Check if this ConfigNode correspond to an instance
	 * (Decl.Instance) and return false otherwise.
	 * @return true if this ConfigNode is an instance otherwise false.
	 */
	@Override
	public boolean isInstance() {
		checkDisposed();
		boolean result = false;
		String category = null;
		
		if (type != null) {
			category = type.getTypeCategory();
		}
		
		// Any category containing the substring "Instance" counts; a null type or null category
		// yields false.
		if((category != null) && category.contains("Instance")) {
			result = true;
		}
		return result;
	}

	/**
	 * Gets the display value is the value that can be manipulated by the
	 * editors and viewers.
	 * 
	 * @return the display value
	 */
	@Override
	public String getDisplayValue() {
		checkDisposed();
		String result = "";
		
		// Numbers use their own toString, so Integer 5 shows as "5" and Double 5 as "5.0"; a null
		// value yields an empty string rather than "null".
		if (value instanceof Number) {
			if (value instanceof Integer) {
				result = ((Integer) value).toString();
			} else if (value instanceof Double) {
				result =  ((Double) value).toString();
			} else if (value instanceof Float) {
				result =  ((Float) value).toString();
			} else {
				result = ((Number) value).toString();
			}
		} else if (value instanceof String) {
			result = (String) value;
		} else if (value == null) {
			result =  "";
		} else if (value instanceof IModelData) {
			// Model data shows its name and ConfigData its own display value; any other object
			// falls back to toString.
			result = ((IModelData)value).getName();
		} else if (value instanceof ConfigData) {
			result = ((ConfigData)value).getDisplayValue();
		} else {
			result = value.toString();
		}
		
		return result;
	}

	/**
	 * Gets the spec pkg for this object.
	 * 
	 * @return the spec pkg
	 */
	@Override
	public Pkg getSpecPkg() {
		checkDisposed();
		// The package is computed once and cached in pkgSpec; a null outcome is not cached, so the
		// lookup repeats on every call until a package is found.
		if (pkgSpec == null) {
			Node obj = getSpecObj();
			if (obj instanceof Pkg) {
				pkgSpec = (Pkg) obj;
			} else {
				// if the model object is something other then a package then
				// get the parent
				// until it is a pkg.
				if (obj != null) {
					Node pObj = obj;
					// Climbs the spec's parent chain until a Pkg is reached or the chain ends,
					// e.g. a chain config, module, package stops at the package after two steps; a
					// chain without a Pkg leaves pkgSpec null.
					while ((pObj != null) && !(pObj instanceof Pkg)) {
						pObj = pObj.getParent();
					}

					if (pObj instanceof Pkg) {
						pkgSpec = (Pkg) pObj;
					}
				}
			}
		}
		return pkgSpec;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getProperties()
	 */
	@Override
	public ConfigNode[] getProperties() {
		checkDisposed();
		return (ConfigNode[]) null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#isConfig()
	 */
	@Override
	public boolean isConfig() {
		checkDisposed();
		// Goes through getSpecObj, so a node whose type has no spec can still be classified by the
		// spec found in the model database for its model-data value.
		if(getSpecObj() instanceof Decl.Config) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#isRoot()
	 */
	@Override
	public boolean isRoot() {
		/* Default is always false; subclasses may override this method.
		 */
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getTypeName()
	 */
	@Override
	public String getTypeName() {
		checkDisposed();
		// A missing type gives an empty string rather than null.
		return (type == null) ? "" : type.getName();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getTypeCategory()
	 */
	@Override
	public String getTypeCategory() {
		checkDisposed();
		return (type == null) ? "" : type.getTypeCategory();
	}	

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getValue()
	 */
	@Override
	public Object getValue() {
		checkDisposed();
		return value;
	}

	/**
	 * Sets the value.
	 * 
	 * @param value the new value
	 */
	public void setValue(Object value) {
		checkDisposed();
		this.value = value;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getCreateArgs()
	 */
	@Override
	public ConfigNode[] getCreateArgs() {
		checkDisposed();
		// Only instance nodes expose create args, returning an empty array when none were added;
		// other nodes return null even if addCreateArgs was called on them.
		if(isInstance()) {
			if(createArgs == null) {
				createArgs = new ArrayList<>();
			}
			return createArgs.toArray(new ConfigNode[createArgs.size()]);
		} else {
			return null;
		}
	}

	/**
	 * Adds a new ConfigNode to the CreateArgs of this config nodes. It creates
	 * the createArgs array list if it is not already set.
	 * 
	 * @param tnode
	 *            the a ConfigNode to be added to CreateArgs.
	 */
	public void addCreateArgs(ConfigNode tnode) {
		checkDisposed();
		if (createArgs == null) {
			createArgs = new ArrayList<>();
		}
		createArgs.add(tnode);
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#getConfigModel()
	 */
	@Override
	public IConfigModel getConfigModel() {
		checkDisposed();
		return configModel;
	}
	/**
	 * Disposes this ConfigNode and allow for memory management to dispose this
	 * object. Once disposed any access to this object's data will throw an
	 * IllegalStateException.
	 * <br><br>
	 * It is safe to perform more than one dispose on this object.
	 */
	/* (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode#dispose()
	 */
	@Override
	public void dispose() {
		// A second dispose returns here because configModel, the disposal marker, is already null.
		if(isDisposed()) {
			// check if the ConfigNode has already been disposed. Do nothing if already done
			return;
		}
		id = null;
		name = null;
		parent = null;
		type = null;
		pkgSpec = null;

		// Children are disposed recursively before the list is cleared, so the whole subtree
		// becomes unusable; no property change is fired for their removal.
		for(int i=0;i<childNodes.size();i++) {
			childNodes.get(i).dispose();
		}
		childNodes.clear();
		for(int i=0;(createArgs != null) && (i<createArgs.size());i++) {
			createArgs.get(i).dispose();
		}
		createArgs = null;
		value = null;
		displayName = null;
		// configModel is cleared last, so isDisposed becomes true only after all other fields and
		// the subtree have been released.
		configModel = null;
	}
	
	/**
	 * Check if object is disposed or not. 
	 * 
	 * @return true if object was disposed via {@link #dispose()}, otherwise returns false
	 */
	public boolean isDisposed() {
		// Disposal is inferred from configModel alone, so any node whose model is null reads as
		// disposed.
		if(configModel == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks if is disposed and throws an IllegalStateException
	 * 
	 * @see #isDisposed()
	 * 
	 * @throws IllegalStateException if object was disposed via {@link #dispose()}. 
	 */
	@SuppressWarnings("nls")
	private void checkDisposed() {
		if (isDisposed()) {
			throw new IllegalStateException("ConfigNode is already disposed");
		}
	}
    /**
     * Adds a property change listener. 
     * 
     * @param listener change event listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
       checkDisposed();
        // Listeners added here receive the indexed "children" events fired by addChild and
        // setChildren.
        bean.addPropertyChangeListener(listener);
    }

    /**
     * Removes a property change listener.
     * 
     * @param listener change event listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
       checkDisposed();
        bean.removePropertyChangeListener(listener);
    }
}

/*
 * Presents a struct-typed configuration value both as a property source and as a read-only Map
 * view over the owning model object's children. The constructor wraps the value in ConfigData and
 * registers a builder with the model object. When that builder runs, addChildNodes walks the
 * struct's spec fields and adds one child model object per field. Property reads and writes then
 * resolve ids of the form "pkg:struct:field" to those children by name, and every Map method reads
 * mobj.getChildren() afresh on each call.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelConfig;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

public class MTAStruct extends ModelTypeAttributes implements Map<String,Object> {

	
	/**
	 * Pairs a child's name with the child model object for entrySet; setValue changes only this
	 * entry, never the children, and since equals and hashCode are not overridden, entries compare
	 * by identity.
	 */
	static private class Entry implements java.util.Map.Entry<String,Object> {
		private String    key;
		private Object value;
		public Entry(String key, Object val) {
			this.key = key;
			this.value = val;
		}
		@Override
		public String getKey() {
			return key;
		}
		@Override
		public Object getValue() {
			return value;
		}
		@Override
		public Object setValue(Object v) {
			Object old = value;
			value = v;
			return old;
		}
	}

	
	


   
    String[] validModNameArray = null;

	
	public MTAStruct(final Node specObj, String mtaName, String value, ModelObject mobj) {
		super(specObj, mtaName, value, mobj);
		getOwner();
		// Wrap a raw value so the struct's fields can be built from it
		if(!(currentValue instanceof ConfigData)) {
			currentValue = new ConfigData(currentValue, specObj);
    	}
    	// The field children are not built here but later, when the model object runs its
    	// builders, so the type check is repeated because currentValue may have been replaced by
    	// then.
    	mobj.addBuilder(new Runnable() {

			@Override
			public void run() {
		    	if(currentValue instanceof ConfigData) {
		        	addChildNodes((ConfigData) currentValue);
		    	}
			}	
    	});
	}
    
    public MTAStruct(ModelTypeAttributes mta) {
    	super(mta);
    }
	
    /**
     * With a model node attached, an already wrapped ConfigData shows as empty, an IModelData node
     * value is wrapped, cached in currentValue and shown through ConfigData's own text, and
     * non-config objects show empty. Without a node, or for a ModelConfig, null shows the
     * "misc.Null" resource string and anything else shows empty.
     */
    @Override
	public String getDisplayValue() {        
    	String retVal = "";
    	ConfigData cd = null;
    	if(mobj.getModelNode() != null) {
    		if(currentValue instanceof ConfigData) {
    			return retVal;
    		}
    		currentValue = mobj.getModelNode().getValue();
    		if(currentValue instanceof IModelData) {
                cd = new ConfigData(currentValue, specObj);
                currentValue = cd;
        		return cd.getDisplayValue();
    		}
    		else if(!(mobj instanceof ModelConfig)){
        		return retVal;
    		}
    	}
    	if(currentValue == null) {
            retVal = ModelResourceManager.getResourceString("misc.Null");
    	}
    	else {
            retVal = "";
    	}
        return retVal;          
	}

    @Override
    public boolean isPropertySet(Object value) {

        return true;
    }
    
    /**
     * A null value is accepted, and a type name that splits into fewer than two ':'-separated
     * parts is rejected.
     */
    @Override
	public boolean isValid(Object value) {
    	
		if(value == null) {
			return true;
		}
    	
    	if(value instanceof String) {
    		getOwner();
    	}
    	
		boolean isValid = false;
		String type = getTypeName();
		String[] parts = type.split(":");
		if(parts.length < 2) {
			return isValid;
		}
		isInterface(parts[0]);		

		return isValid;
	}
    
    /**
     * Returns one descriptor whose id and category are the same "pkg:name" string of the owning
     * model object, for example "a.b:S"; setAlwaysIncompatible(false) keeps it shown when several
     * objects are selected.
     */
    @Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		
		String indexedPropertyId = null;

		String cat = mobj.getPkgName();
		String categoryPkgName = mobj.getPkgName();
		String id = cat + ":" + mobj.getName();
		String indexedId = categoryPkgName + ":" + mobj.getName();
		PropertyDescriptor d = null;
		d = new PropertyDescriptor(id, mobj.getName());
		indexedPropertyId = indexedId;
		d.setCategory(indexedPropertyId);
		d.setAlwaysIncompatible(false);
		ArrayList<PropertyDescriptor> descriptors = new ArrayList<PropertyDescriptor> ();
		descriptors.add(d);
				
		PropertyDescriptor[] descriptorArray = new PropertyDescriptor[descriptors.size()];
		descriptors.toArray(descriptorArray);
		return descriptorArray;
	
}

	@Override
	public Object getPropertyValue(Object id) {

		// Return the current value of the child named by the last segment of the id
		String idStr = id.toString();
		Object val = "";
		// Ids without ':' yield the empty string; for "pkg:S:len" the child named "len" is found
		// and its "currentvalue" property returned, and when no child matches the result is still
		// "".
		if (idStr.lastIndexOf(':') > -1) {
			String partner = idStr.substring(idStr.lastIndexOf(':') + 1);
			ModelObject mv = null;
			List<ModelObject> childList = mobj.getChildren();
			if(childList != null) {
				for(int i=0; i<childList.size(); i++) {
					if(childList.get(i).getName().compareTo(partner) == 0) {
						mv = childList.get(i);
						break;
					}
				}
			}
			if(mv != null) {
				val = mv.getPropertyValue("currentvalue");
			}
		}

		return val;
	}

	@Override
	public void resetPropertyValue(Object id) {
		// Resetting a struct to an explicit value is not supported
	}

	/**
	 * The spec comes from the ConfigData when it is a Decl.Struct, otherwise from a model database
	 * lookup by this attribute's type name; null data, non-struct data or a missing spec adds no
	 * children.
	 */
	public void addChildNodes(ConfigData cdata) {
		if(cdata == null) {
			return;
		}
		if(!cdata.isStruct()) {
			return;
		}
		Node specObj = cdata.getSpecObj();
		Decl.Struct st = null;
		if(specObj instanceof Decl.Struct) {
			st = (Decl.Struct) specObj;
		}
		if(st == null) {
			st = getModelDB().findSpecObj(getTypeName());
		}
		if(st != null) {
			List<Decl.Field> fields = st.getFields();
			if(fields != null) {
				for(int i=0; i<fields.size(); i++) {
					Decl.Field f = fields.get(i);
					ConfigData childData = null;
					 
					// A failure reading any field's sub-element is logged and ends the whole
					// build, so the fields before it keep their children and the rest get none.
					try {
						if(f != null) {
							childData = cdata.getSubElement(f.getName());
						}
					}
					catch (Exception e) {
						XDCLogger.LogException(e);
						return;
					}
		    		// A config node built from the field's data is preferred; without one, the
		    		// child is created from the spec package and the field declaration alone.
		    		IModelNode childNode = mobj.getFactory().createConfigNode(childData, mobj.getConfigNode(), f);
		    		ModelObject mobjField = null;
		    		if(childNode != null) {
        				mobjField = mobj.getFactory().createModelObject(childNode, mobj, 20);		    				
		    		}
		    		else {
		        		mobjField = mobj.getFactory().createModelObject(mobj.getSpecPkg(), f, mobj, 20);				
		    		}
		    		if(mobjField != null) {
		    			// The child's type attributes receive the field's ConfigData so its value
		    			// can be read and edited through it.
		    			mobjField.getTypeAttrs().setConfigData(childData);
		    			mobj.addChild(mobjField);
		    		}
				}
			}
		}
	}	
	
	// Find the child named by a "pkg:struct:field" id; other ids with ':' map to this struct
	ModelObject getField(String idStr) {
		String[] tokens;
		ModelObject mv = null;
		// Ids without ':' return null; a three-part id whose field name matches no child also
		// returns null, and any other id containing ':' returns the struct's own model object.
		if (idStr.indexOf(':') != -1) {
			tokens = idStr.split(":");
			if (tokens.length == 3) {
				idStr = tokens[2];
				List<ModelObject> childList = mobj.getChildren();
				if (childList != null) {
					for (int i = 0; i < childList.size(); i++) {
						if (childList.get(i).getName().compareTo(idStr) == 0) {
							mv = childList.get(i);
							break;
						}
					}
				}
			}
			else {
            	mv = mobj;
            }
		}
		return mv;
	}
	
	/**
	 * Only writes aimed at a field are forwarded, with the full id, to that child. Null values, a
	 * non-writable struct, and ids that resolve to the struct itself or to nothing are ignored.
	 * The id must be a String, or the cast throws ClassCastException.
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
        if ((value == null) || !isWritable()) {
            return;
        }
        ModelObject mvField = getField((String)id);
        if((mvField != null) && (mvField != mobj)) { 
        	mvField.setPropertyValue(id, value);
        	return;
        }
        
	}

	@Override
	public void setConfigData(ConfigData cdata) {
		super.setConfigData(cdata);
	}


	// Map interface support that uses the ModelObject children
    
	@Override
	public void clear() {
		;
	}

	/**
	 * Keys are matched against child names with equals, so a null key never matches.
	 */
	@Override
	public boolean containsKey(Object key) {
		List<ModelObject> children = mobj.getChildren();
		if(children != null) {
			for(int i=0; i<children.size(); i++) {
				if(key != null && key.equals(children.get(i).getName())) {
					return true;
				}
			}
		}
		else {
			return false;
		}
		return false;
	}

	/**
	 * The values are the child ModelObjects themselves, checked through List.contains, so a
	 * field's plain value is not found.
	 */
	@Override
	public boolean containsValue(Object value) {
		List<ModelObject> children = mobj.getChildren();
		if(children == null) {
			return false;
		}
		return children.contains(value);
	}

	/**
	 * Builds a new set on each call, so later changes to the children are not reflected in a set
	 * already returned.
	 */
	@Override
	public Set<java.util.Map.Entry<String, Object>> entrySet() {
		HashSet<java.util.Map.Entry<String, Object>> s = new HashSet<java.util.Map.Entry<String, Object>>();
		List<ModelObject> children = mobj.getChildren();
		if(children != null) {
			for(int i=0; i<children.size(); i++) {
				ModelObject mv = children.get(i);
				java.util.Map.Entry<String, Object> entry =
						new MTAStruct.Entry(mv.getName(), mv);
				s.add(entry);
			}
		}
		else {
			return s;
		}
		return s;
	}

	/**
	 * Linear search by name; when there is at least one child, a non-String key throws
	 * ClassCastException and a null key throws NullPointerException from compareTo.
	 */
	@Override
	public ModelObject get(Object key) {
		List<ModelObject> children = mobj.getChildren();
		if(children != null) {
			for(int i=0; i<children.size(); i++) {
				ModelObject mv = children.get(i);
				if(mv.getName().compareTo((String)key) == 0) {
					return mv;
				}
			}
		}
		else {
			return null;
		}
		return null;
	}

	@Override
	public boolean isEmpty() {
		List<ModelObject> children = mobj.getChildren();
		if(children == null) {
			return true;
		}
		return children.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		HashSet<String> s = new HashSet<String> ();
		List<ModelObject> children = mobj.getChildren();
		if(children != null) {
			for(int i=0; i<children.size(); i++) {
				ModelObject mv = children.get(i);
				s.add(mv.getName());
			}
		}
		else {
			return s;
		}
		return s;
	}

	/**
	 * Writes are not supported through the Map view: put and remove return null and, like putAll
	 * and clear, leave the children unchanged.
	 */
	@Override
	public ModelObject put(String key, Object value) {
		;
		return null;
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> t) {
		;
	}

	@Override
	public ModelObject remove(Object key) {
		;
		return null;
	}

	@Override
	public int size() {
		List<ModelObject> children = mobj.getChildren();
		return children == null ? 0 : children.size();
	}

	/**
	 * Returns a copy, so changes to the returned collection do not affect the children.
	 */
	@Override
	public Collection<Object> values() {
		List<ModelObject> children = mobj.getChildren();
		if(children == null) {
			return new ArrayList<Object>();
		}
		return new ArrayList<Object>(children);
	}

}

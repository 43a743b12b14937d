/*
 * Holds and edits a value whose spec type is unconstrained, and keeps it wrapped in a ConfigData
 * tied to the spec node. The constructor wraps the inherited current value and queues a builder on
 * the parent model object. When that builder runs, addChildNodes turns each sub-element of a
 * struct-typed value into a child model object through the factory. Display, validation and
 * property-sheet methods all read the same currentValue. setPropertyValue replaces it with a new
 * ConfigData, keeps the old one in previousValue, and fires a "currentvalue" change event when the
 * two differ.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.logging.Level;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * MTAAny implements the ModelTypeAttributes for any type.
 * 
 */

public class MTAAny extends ModelTypeAttributes {

	/**
	 * Creates the type attributes for the given spec node.
	 */
	public MTAAny(Node specNode, String name, String fullName, ModelObject parent) {
		super(specNode,name,fullName,parent);		
		
		ConfigData cd;
		// If the superclass already produced a ConfigData, it is reused and only pointed at this
		// spec node; otherwise the raw value is wrapped, so currentValue is a ConfigData once
		// construction ends.
		if ( this.currentValue instanceof ConfigData) {
			cd = (((ConfigData)this.currentValue));
			cd.setSpecObj(specNode); // in case, inheriting from Node
		} else {
			cd = new ConfigData(this.currentValue, specNode);
			this.currentValue = cd;
		}
		
		// add child nodes for record, struct types
		class BuildModelOperation implements Runnable {			
			public void run() {				
				if ( MTAAny.this.currentValue instanceof ConfigData ) {
					addChildNodes((ConfigData)MTAAny.this.currentValue);
				}
			}
		}		
		// Children are not built here but by the parent's builder; run reads currentValue when it
		// executes, not as it was at construction.
		parent.addBuilder(new BuildModelOperation());
	}

	/**
	 * Add nodes for struct types.
	 * 
	 * @param cd
	 */
	public void addChildNodes(ConfigData cd) {
		if ( cd == null) {
			return;
		}
		// A value with a non-empty category gets no child nodes; only a null or empty category
		// goes on.
		if ( cd.getCategory() != null && !cd.getCategory().equals("")) {
			return;
		}
		Decl.Config struct = null;
		Node node = cd.getSpecObj();
		// Only a Decl.Config spec node is passed on to the factory as the struct; any other node
		// type ends the method.
		if (node instanceof Decl.Config) {
			struct = (Decl.Config) node;
		}
		if (struct == null) {
			return;
		}
			
		// get the model tree node representing all the elements
		// create a tree node for each element
		Object[] ids = cd.getIds();
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				// sub element is either primitive type, or record, or struct				
				IModelNode subTreeNode = null;
				ModelObject childObj=null;
				ConfigData subElement;

				try {					
					// A failure fetching any sub-element is logged and ends the whole method, so
					// children added for earlier ids stay and later ids are skipped.
					subElement = cd.getSubElement(ids[i]);
				} catch (Exception e) {
					XDCLogger.LogException(e);
					return;
				}

				// The id's string form becomes the child node's name, and the node is created
				// under this object's config node.
				subTreeNode =
					mobj.getFactory().createConfigNode(
						subElement,
						mobj.getConfigNode(),
						ids[i].toString(),
						null,
						struct);
				
				// create a model object for the model tree node							
				if (subTreeNode != null) {
					childObj =
						mobj.getFactory().createModelObject(
							subTreeNode,
							mobj,
							20);
				} else {
					// With no tree node, a child object is still created from the spec package
					// with no node.
					childObj = mobj.getFactory().createModelObject(mobj.getSpecPkg(),null,mobj,20);
				}
				if (childObj != null) {
					// The child is given the same sub-element ConfigData object that the parent's
					// data returned.
					childObj.getTypeAttrs().setConfigData(subElement);
					mobj.addChild(childObj);
				}
			}
		}
	}
	
	/**
	 * Returns a model type attributes copy contains the model related info
	 * only, but without specification related info.
	 */
	public MTAAny(ModelTypeAttributes mta) {
		super(mta);
		return;
	}
	
	/**
	 * Returns the attribute's display value
	 * 
	 * @return String value
	 */
	public String getDisplayValue() {
		// Strings pass through as they are. For a ConfigData, undefined is checked before null.
		// Numbers are shown through Double, so an Integer 5 displays as "5.0". Any other type
		// gives an empty string.
		String pvalue = "";
		if ( currentValue == null) {
			return ModelResourceManager.getResourceString("misc.Null");
		}
		
		if ( currentValue instanceof String) {
			pvalue = (String)currentValue;
		}
		
		if ( currentValue instanceof ConfigData) {
			if ( ((ConfigData)currentValue).isUndefined()) {
				return ModelResourceManager.getResourceString("misc.Undefined");
			}
			if ( ((ConfigData)currentValue).isNull()) {
				return ModelResourceManager.getResourceString("misc.Null");
			}
				
			Object vdata = (((ConfigData)currentValue).getData());
			if (vdata instanceof IModelData) {
				// An IModelData value shows as Null when the owning object's name is empty or
				// "null", whatever the data holds.
				if (mobj.getName().equals("") || mobj.getName().equals("null")) {
					return ModelResourceManager.getResourceString("misc.Null");
				}
				String dName = ((IModelData) vdata).getDisplayValue();
				if ( dName != null ) {
					pvalue = dName.toString();
				}				
			} else {
				pvalue = ((ConfigData)currentValue).getDisplayValue();
			}
		}
		
		if ( currentValue instanceof Number) {
			pvalue = Double.toString(((Number)(currentValue)).doubleValue());
		}
		
		return pvalue;
	}
	
	public boolean isValid(Object value) {
		
		//test validation
		if (value==null && mobj instanceof ModelElement){
			return true;
		}
		boolean retv = false;
		if (value instanceof Number || value instanceof String || value instanceof ConfigData || value instanceof IModelData)
			retv = true;
			
		return retv;
	}
	
	public boolean isPropertySet(Object value) {
		return true;
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] type = null;
		// A writable attribute gets a free-text editor keyed by the object's name; otherwise the
		// descriptor is read-only.
		if (isWritable()) {
			type = new IPropertyDescriptor[] {
				new TextPropertyDescriptor(mobj.getName(), mobj.getName())
			};
		}
		else {
			type = new IPropertyDescriptor[] { new PropertyDescriptor(mobj.getName(), mobj.getName()), };
			
		}
		return type;
	}

	public Object getPropertyValue(Object value) {
		// The argument is ignored; the property sheet always gets the display string.
		return getDisplayValue();
	}

	public void resetPropertyValue(Object value) {
	}
	
	
	public void setPropertyValue(Object property, Object value) {
		boolean valid=false;
		if (value==null) {
			return;
		}
		if (!this.isWritable()) {
			return;
		}
		
		if (this.isValid(value)){
			try {	
				// If wrapping throws, currentValue and previousValue are left as they were and
				// only an error is traced.
				ConfigData cd = new ConfigData(value,getSpecObj());		
				previousValue=currentValue;
				currentValue = cd;
	        	valid=true;			
			} catch (Exception e) {
				valid=false;
				XDCLogger.Trace(Level.SEVERE,
					"msg.error.prop.FailedToSetPropertyValue", 
					new Object[] {specObj.getName(), e.getMessage() });		
			}
		}else{
			valid=false;
			XDCLogger.Trace(Level.SEVERE,
				"msg.error.prop.InvalidPropertyValue", 
				new Object[] {specObj.getName(), value});
		}
		
		if (valid) {
			// The event also fires when either side is null, for example on the first assignment;
			// the tree owner is registered as a listener just before notifying.
			if (currentValue == null || previousValue == null || !currentValue.equals(previousValue)) {
				// notify the change listeners
				IModelObjectTreeOwner treeOwner =mobj.getModelObjectRoot().getOwner();
				mobj.registerChangeListener(treeOwner);							
				PropertyChangeEvent pcEvent = new PropertyChangeEvent(mobj,"currentvalue",
					previousValue,currentValue);	
				mobj.notifyChangeListeners(pcEvent);
			}
		}

	}

}

/*
 * Presents a boolean attribute as a combo box whose choices are localized True and False strings,
 * optionally preceded by Undefined. The choice list is built lazily by getValueStringArray and
 * reused until refreshValueStringArray clears it. getPropertyValue maps the display text to an
 * index in that list, and setPropertyValue maps an index back to text, optionally passing it
 * through the filter function, then converts the text to a Boolean, null or "undefined". Every set
 * records previousValue and fires a "currentvalue" event when the value changed;
 * resetPropertyValue restores previousValue.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * MTABool implements the ModelTypeAttributes for bool type.
 * 
 */

public class MTABool extends ModelTypeAttributes implements IValueList{
	
	
	/**
	 * Cached combo choices; combo indexes refer to this order, e.g. [Undefined, True, False] when
	 * the value was undefined at fill time, otherwise [True, False].
	 */
	ArrayList<String> validNameArray = new ArrayList<String>();

	/**
	 * Creates the type attributes for the given spec node.
	 */
	public MTABool (Node specNode, String name, String fullName, ModelObject parent) {
		super(specNode,name,fullName,parent);
		// Filling the list here means whether Undefined appears depends on the value at
		// construction.
		getValueStringArray();
	}
	
	/**
	 * Returns a model type attributes copy contains the model related info
	 * only, but without specification related info.
	 */
	public MTABool(ModelTypeAttributes mta) {
		super(mta);
		return;
	}
	
	/**
	 * Returns the attribute's display value
	 * 
	 * @return String value
	 */
	public String getDisplayValue() {
		String pvalue = "";
		if ( currentValue == null || "undefined".equals(currentValue)) {
			return ModelResourceManager.getResourceString("misc.Undefined");
		}
		
		if ( currentValue instanceof ConfigData) {
			ConfigData cd = (ConfigData)currentValue;
			
			Object val = cd.getData();
			// A ConfigData with null data counts as undefined before isUndefined is checked;
			// non-Boolean data leaves an empty string.
			if ( val == null ) {
				return ModelResourceManager.getResourceString("misc.Undefined");
			}			
			
			if ( cd.isUndefined()) {
				pvalue = ModelResourceManager.getResourceString("misc.Undefined");
			} else {				
				if ( val instanceof Boolean) {
					if(((Boolean)val).booleanValue()) {
						pvalue = ModelResourceManager.getResourceString("misc.True");
					}
					else {
						pvalue = ModelResourceManager.getResourceString("misc.False");
					}
				}				
			}
		}
		
		if ( currentValue instanceof Boolean) {
			if(((Boolean)currentValue).booleanValue()) {
				pvalue = ModelResourceManager.getResourceString("misc.True");
			}
			else {
				pvalue = ModelResourceManager.getResourceString("misc.False");
			}
		}
		return pvalue;
	}
	
	public boolean isValid(Object value) {
		boolean res = false;
		//test validation
		if (value==null && mobj instanceof ModelElement){
			return true;
		}
		// Any Integer is accepted, whatever its range; the call also makes sure the choice list is
		// filled.
		if (value instanceof Integer) {
			getValueStringArray();
			return true;
		}
		// Accepts literal true or false in any case, plus the localized True, False and Undefined
		// texts.
		if (value instanceof String) {
			if (((String)value).compareToIgnoreCase("false")==0)
				res = true;
			else if (((String)value).compareToIgnoreCase("true")==0)
				res = true;
			else if (((String)value).compareToIgnoreCase(ModelResourceManager.getResourceString("misc.True"))==0)
				res = true;
			else if (((String)value).compareToIgnoreCase(ModelResourceManager.getResourceString("misc.False"))==0)
				res = true;
			else if (((String)value).compareToIgnoreCase(ModelResourceManager.getResourceString("misc.Undefined"))==0)
				res = true;
		} else if (value instanceof Boolean)
			res = true;
		return res;
	}
	
	public boolean isPropertySet(Object value) {
		return true;
	}
	
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] type = null;
		if (isWritable()) {
			type = new IPropertyDescriptor[] {
					new ComboBoxPropertyDescriptor(mobj.getName(),mobj.getName()
					,getValueStringArray().toArray(new String[0])),
			};
		}
		else {
			type = new IPropertyDescriptor[] {new PropertyDescriptor(mobj.getName(), mobj.getName()),};
			
		}
		return type;
	}
	
	public Object getPropertyValue(Object value) {
		// With the list [Undefined, True, False], a display of False gives 2; text not in the list
		// gives -1.
		int returnValue=getValueIndex(getDisplayValue());	
		return new Integer(returnValue);
	}

	public void resetPropertyValue(Object value) {
		// Only one step is kept, so a second reset restores the same value again.
		currentValue=previousValue;
	}
	
	
	public void setPropertyValue(Object id, Object value) {
		// previousValue is taken before any conversion, so a failed conversion still replaces it.
		previousValue = currentValue;
		
		if ( value instanceof Boolean ) {
			currentValue = value;
		} else if (value instanceof Number) {	
			String selectedValue = null;
			getValueStringArray();	//trigger filling up the array list
			int index = ((Number)value).intValue();
			selectedValue = (index >= 0 && index < validNameArray.size()) ? validNameArray.get(index) : null;
			
			// When a filter function is set, the chosen text is placed under "retval" and the
			// first element of the validated result replaces it.
			HashMap props = getFilterFxnProperties(mobj);
			if (props != null && props.size() > 0) {
				props.put("retval", selectedValue);
				selectedValue = (String) validateSelectedFilteredValue(props).get(0);
			}

			// the selected name is converted by the string handling below
			if (selectedValue!= null && index >=0 && index<this.validNameArray.size()){
				value = selectedValue;
			}
		} else if (value instanceof IModelData) {	// for ModelData format value
			value = ((IModelData)value).getDisplayValue();
		}
		
		if (value instanceof String) {
			String newValue = (String)value;
			if ( newValue.compareTo(ModelResourceManager.getResourceString("misc.Null")) == 0 ) {	
				// Null string			
				currentValue = null; 				
			} else if ( newValue.compareTo(ModelResourceManager.getResourceString("misc.Undefined")) == 0 ) {
				// The Undefined text is stored as the plain string "undefined", not as a
				// ConfigData.
				currentValue = "undefined";	
			} else {
				// new Boolean(String) yields true only for "true" in any case; the localized True
				// text also gives true, and any other text gives false.
				currentValue = new Boolean(newValue.compareToIgnoreCase(ModelResourceManager.getResourceString("misc.True")) == 0
						|| new Boolean(newValue).booleanValue());
			}		
		} else if ( value == null) {	// treat null value as empty string
			// A null value becomes the text "null" so that the hover text below can still be set.
			value = "null"; 
			currentValue = null; 				
		}	
		
		mobj.setHoverText(value.toString());	
			
		if (currentValue == null || previousValue == null || !currentValue.equals(previousValue)) {
			// notify the change listeners
			IModelObjectTreeOwner treeOwner =mobj.getModelObjectRoot().getOwner();
			mobj.registerChangeListener(treeOwner);							
			PropertyChangeEvent pcEvent = new PropertyChangeEvent(mobj,"currentvalue",
						previousValue,currentValue);	
			mobj.notifyChangeListeners(pcEvent);
		}				
		return; 
	}
	
	public ArrayList<String> getValueStringArray(){	
		//if validNameArray has been filled, return it
		if(!validNameArray.isEmpty())
		    return validNameArray;
		
		// otherwise, fill it
		if (currentValue == null||"undefined".equals(currentValue)||(currentValue instanceof ConfigData && ((ConfigData)currentValue).isUndefined()))
			validNameArray.add(new String(ModelResourceManager.getResourceString("misc.Undefined")));
		validNameArray.add(new String(ModelResourceManager.getResourceString("misc.True")));
		validNameArray.add(new String(ModelResourceManager.getResourceString("misc.False")));
		return validNameArray;
	}
	
	public int getValueIndex(String value){	
		int returnValue=-1;
		if (value!=null){
			getValueStringArray();
			if (validNameArray!=null){
				for (int i =0;i<validNameArray.size();i++){
					// The match is exact and case-sensitive, unlike the checks in isValid.
					if (value.compareTo(validNameArray.get(i)) ==0 ){
						returnValue = i; 
						break;
					}				
				}
			}
		}
		return returnValue;
	}
	
	public void refreshValueStringArray() {
		if (validNameArray != null) {
			// The next getValueStringArray call rebuilds the list from the value current at that
			// time.
			validNameArray.clear();
		}
	}

}

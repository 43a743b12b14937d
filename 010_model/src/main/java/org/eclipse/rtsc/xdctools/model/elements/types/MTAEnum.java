/*
 * Edits an enum-typed attribute through a combo box of enumerator names. Choices come either from
 * the filter function's list or from the enum declaration, found by splitting the type name at ':'
 * into a qualified module name and an enum name and looking them up in the spec session. Both
 * lists are cached in eval and validNameArray until refreshed. Values are stored as "<enum
 * type>.<name>" strings; the display value and index lookups strip everything up to the last dot,
 * so both forms map to the same combo index. A set records previousValue and fires a
 * "currentvalue" change event.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Unit;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * MTAEnum implements the ModelTypeAttributes for enum typed attributes
 * 
 */

public class MTAEnum  extends ModelTypeAttributes implements IValueList{
		
	/**
	 * List of enumeration values
	 */
	ArrayList <Decl.EnumVal> eval = new ArrayList<Decl.EnumVal>();
	
	/**
	 * Cached combo choices; the Number indexes given to setPropertyValue and isValid refer to this
	 * order.
	 */
	ArrayList<String> validNameArray = new ArrayList<String>();

	/**
	 * Creates the type attributes for the given spec node.
	 */
	public MTAEnum(Node specNode, String name, String fullName, ModelObject parent) {
		super(specNode,name,fullName,parent);
		
	}
	
	/**
	 * Returns a model type attributes copy contains the model related info
	 * only, but without specification related info.
	 */
	public MTAEnum(ModelTypeAttributes mta) {
		super(mta);
		return;
	}
	
	/**
	 * Returns the attribute's display value. a display value is a string 
	 * presentation of an attribute value.
	 * 
	 * @return String value
	 */
	public String getDisplayValue() {
		String pvalue = "";
		
		ConfigData cData = null;
		if (currentValue instanceof ConfigData) {
			cData = (ConfigData)currentValue;
		} else {
			// A value that is not a ConfigData is wrapped in a temporary one only to get its
			// display text.
			cData = new ConfigData(currentValue, specObj);
		}
		pvalue = cData.getDisplayValue();				
		// Keeps the part after the last dot, e.g. "a.b.RED" shows as "RED".
		int idx = pvalue.lastIndexOf(".");
		if ( idx > -1) {
			pvalue = pvalue.substring(idx+1);
		}
		
		return pvalue;
	}
	
	public List<Decl.EnumVal> getValueArray() {
		// Only a non-empty cache is returned at once, so a lookup that found nothing is repeated
		// on every call.
		if (eval.size() > 0) {
			return eval;
		}

		String enumTypeName = this.getTypeName();
		// The type name has the form "<qualified module>:<enum name>"; without a colon the list
		// stays empty.
		String enumArr[] = enumTypeName.split(":");
		if (enumArr.length <= 1) {
			return eval;
		}

		try {
			String moduleName = ModelDB.getModuleName(enumArr[0]);
			String packageName = ModelDB.getPackageName(enumArr[0]);
			String eName = enumArr[1];
			// Package and module names are both derived from the part before the colon; any
			// failure in this chain is logged and the list is returned as it stands.
			Unit xdcUnit = (Unit) ModelDB.find(this.getModelDB().getSpecSession().findPkg(packageName).getUnits(), moduleName);
			Decl.Enum enumDecl = (Decl.Enum) (Object) ModelDB.find(xdcUnit.getDecls(), eName);
			if (enumDecl != null) {
				eval.addAll(enumDecl.getVals());
			}
		} catch (Exception e) {
			XDCLogger.LogException(e); 
		}

		return eval;
	}	

	public ArrayList<String> getValueStringArray() {
		if (validNameArray.size() >0){
			return validNameArray;
		}
		
		HashMap props = getFilterFxnProperties(mobj);	
		if (props != null) {
			// A non-empty filtered list takes the place of the declared enumerators; otherwise the
			// names come from the declaration, in its order.
			List filteredValues = getFilteredListValues(props);
			if(filteredValues != null && !filteredValues.isEmpty()) {
				for (int i=0; i<filteredValues.size(); i++) {
					validNameArray.add((String) filteredValues.get(i));
				}
			} else {								
				setDefaultValueArrayValues();
			}
		} else {								
			setDefaultValueArrayValues();
		}
		return validNameArray;		
	}
	
	
	protected void setDefaultValueArrayValues() {
		getValueArray();
		if ( eval.size() <= 0) {
			return;
		}
		
		for (int i=0; i < eval.size(); i++) {
			Decl.EnumVal eVal = eval.get(i);											
			String fullName = eVal.getName();						
			validNameArray.add(fullName);
		}		
	}
	public int getValueIndex(String value) {	
		int returnValue = -1;
		if (value!=null){
			getValueStringArray();
			if (validNameArray.size()>0){
				// Drops any qualifier before the exact comparison, e.g. "a.b.RED" matches the
				// choice "RED".
				int index = value.lastIndexOf('.');
				if (index > -1) {
					value = value.substring(index+1);
				}
				for (int i=0;i<validNameArray.size();i++){
					if (value.compareTo(validNameArray.get(i)) ==0 ) {
						returnValue = i;
						break;
					}
				}
			}
		}
		return returnValue;
	}
	
	public boolean isValid(Object value) {
		boolean retv = false;
		// A String must match a choice after its qualifier is removed; any other value is treated
		// as a Number index that must fall within the list.
		this.getValueStringArray();
		if (value instanceof String) {
			if (getValueIndex((String)value) != -1){
				retv = true;
			}
		} else if (((Number)value).intValue() >-1 && ((Number)value).intValue() < validNameArray.size()) {
			retv = true;
		}
		return retv;
	}
	
	public boolean isPropertySet(Object value) {
		return true;
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] type = null;
		if (isWritable()) {
			this.getValueStringArray();
			type = new IPropertyDescriptor[] {
					new ComboBoxPropertyDescriptor(mobj.getName(),mobj.getName()
					,validNameArray.toArray(new String[0])),
			};
		} else{
			type = new IPropertyDescriptor[] {new PropertyDescriptor(mobj.getName(), mobj.getName()),};			
		}
		return type;
	}
	public Object getPropertyValue(Object value) {
		// Maps the display text to its combo index, or -1 when it is not a choice.
		int returnValue=getValueIndex(getDisplayValue());		
		return new Integer(returnValue);
		
	}
	

	public void setPropertyValue(Object id, Object value) {
		String newValue = null;
		boolean updated = false;
		if (value==null) {
			return;
		}
		if (!this.isWritable()) {
			return;
		}

		String dataType = this.getTypeName();
		// The part of the type name before ':' is used as the prefix of stored values.
		String enumTypeName = (dataType.indexOf(':') < 0) ? dataType : dataType.substring(0, dataType.indexOf(':'));
		
		if (value instanceof IModelData) {
			newValue = ((IModelData)value).getName();
		} else if (value instanceof String) {
			// prefix plain names with the enum type name
			if (((String)value).indexOf('.') > -1) {
				newValue = (String)value;
			} else {
				newValue = new StringBuilder(enumTypeName.toString()).append(".").append((String)value).toString();
			}		
		} else if (value instanceof Number) {
			String selectedValue = null;
			getValueStringArray();	//trigger filling up the array list
			HashMap props = getFilterFxnProperties(mobj);
			if (props != null && props.size() > 0) {
				int index = ((Number)value).intValue();
				// The index selects from the cached list; the filter's validated result, when not
				// empty, replaces that choice.
				selectedValue = (index >= 0 && index < validNameArray.size()) ? validNameArray.get(index) : null;
				props.put("retval", selectedValue);
				List res = validateSelectedFilteredValue(props);
				if (res != null && !res.isEmpty())
					selectedValue = (String) res.get(0);
			} else {
				int index = ((Number)value).intValue();
				selectedValue = (index >= 0 && index < validNameArray.size()) ? validNameArray.get(index) : null;
			}
			newValue = selectedValue;
		}
		
		if (newValue != null) {
			newValue = newValue.trim();
			// Lookup ignores the qualifier, and the stored value is always rebuilt from the enum
			// type name and the list entry.
			int returnValue = getValueIndex(newValue);
			
			if (returnValue > -1){
				updated = true;
				previousValue = currentValue;
				currentValue = new StringBuilder(enumTypeName.toString()).append(".").append(
					getValueStringArray().get(returnValue)).toString();
				
			}else{
				// For text not in the list, the Null text or an empty string clears the value and
				// the Undefined text stores "undefined"; anything else changes neither
				// currentValue nor previousValue.
				if ( ( ModelResourceManager.getResourceString("misc.Null").compareTo(newValue) == 0) 
					|| (newValue.length()==0)) {
					updated = true;
					previousValue = currentValue;
					currentValue=null;
				} else if (ModelResourceManager.getResourceString("misc.Undefined").compareTo(newValue) == 0) {
					updated = true;
					previousValue = currentValue;
					currentValue="undefined";
				}
				
			}
		}
		
		// The hover text shows the argument as given, e.g. an Integer index rather than the
		// enumerator name.
		mobj.setHoverText(value.toString());		

		// fire the change
		if (updated && (currentValue == null || previousValue == null || !currentValue.equals(previousValue))) {
			// notify the change listeners
			IModelObjectTreeOwner treeOwner =mobj.getModelObjectRoot().getOwner();
			mobj.registerChangeListener(treeOwner);							
			PropertyChangeEvent pcEvent = new PropertyChangeEvent(mobj,"currentvalue",
						previousValue,currentValue);	
			mobj.notifyChangeListeners(pcEvent);
		}	
	}
	
	
	/**
	 * Reset does nothing for enum attributes.
	 */
	public void resetPropertyValue(Object value) {

	}

	/**
	 * Only the name list is cleared; the declared enumerators in eval stay cached.
	 */
	public void refreshValueStringArray() {				
		if (validNameArray != null) {
			validNameArray.clear();
		}
	}

}

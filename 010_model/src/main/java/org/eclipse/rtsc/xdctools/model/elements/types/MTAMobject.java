/*
 * Represents the editable value of a parameter whose type is a module or an interface, offered as
 * a single choice from a cached list of names. getValueStringArray fills validNameArray lazily,
 * either from filter function results or from setDefaultValueArrayValues, which asks the config
 * model for used modules, active instances or implementers; refreshValueStringArray clears the
 * list so the next read rebuilds it. The property sheet reads through getPropertyValue, which maps
 * getDisplayValue to an index in that list. It writes through setPropertyValue, which turns an
 * index, name or node into a node id, stores it on the config node and fires a "currentvalue"
 * change event. Names holding '#' are instance ids, which the config model's getNodeId maps to the
 * form shown in the list.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelConfig;
import org.eclipse.rtsc.xdctools.model.elements.ModelField;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * This class represents parameter type Mobject.  MTAMobject provides
 * for the grouping of model nodes into a "Single Selectable List"
 * Mobject is a paramter type which is an interface or module type.  It
 * accepts a selection from a list of nodes which implements the interface
 * or the module
 */
@SuppressWarnings("nls")
public class MTAMobject extends ModelTypeAttributes implements IValueList {


	/**
	 * Array of model node names which will appear in the list
	 */
	/* default */ ArrayList<String> validNameArray = new ArrayList<String>();

	/**
	 *
	 * Constructor
	 *
	 * @param spec
	 * @param type
	 * @param defaultValue
	 * @param obj
	 */
	public MTAMobject(Node spec, String type, String defaultValue, ModelObject obj)
	{
		super(spec,type,defaultValue,obj);
		// The superclass may already have wrapped the default in ConfigData; otherwise it is
		// wrapped here, so later code sees a ConfigData value.
		if (!(currentValue instanceof ConfigData)){
			currentValue = new ConfigData(currentValue,spec);
		}

	}

	/**
	 * Constructor
	 *
	 * @param ta
	 *          ModelTypeAttributes
	 */
	public MTAMobject(ModelTypeAttributes ta)
	{
		super(ta);
	}

	/**
	 * Get the Display Value for the current type property
	 *
	 * @return String displayValue
	 */
	public String getDisplayValue()
	{
		// strDisplayValue is taken from a ConfigData current value and is returned only when no
		// later branch returns first.
		String strDisplayValue = null;

		if (currentValue instanceof ConfigData){
			strDisplayValue = ((ConfigData)currentValue).getDisplayValue();
		}

		if (currentValue instanceof String)
		{
			String nodeId;
			String displayName = (String)currentValue;
			// Strings without '#' are returned unchanged. A '#' marks an instance id, which is
			// mapped through getNodeId; the raw string is returned when there is no mapping.
			if (!displayName.contains("#")){
				return (String)currentValue;
			}else {
				nodeId = mobj.getConfigModel().getNodeId(displayName);
				if (nodeId != null){
					return nodeId;
				}else{
					return (String)currentValue;
				}
			}

		}

		//Value of field was not yet commited to config script.
		// Try to see if we can get cached value.
		if (mobj instanceof ModelField && currentValue instanceof ConfigData){
			ConfigData cfgData = (ConfigData)currentValue;
			String displayvalue = cfgData.getDisplayValue();
			// Only instance values whose text holds '#' are translated. A missing config model or
			// an unknown id leaves the cached display text.
			if (cfgData.isInstance() && displayvalue.contains("#")){
				IConfigModel cfgModel = mobj.getConfigModel();
				if (cfgModel != null){
					String nodeId = cfgModel.getNodeId(displayvalue);
					if (nodeId != null){
						return nodeId;
					}
				}
			}
			return displayvalue;
		}


		// For other objects, a linked model node supplies the value. A ConfigData current value
		// gets the same '#' translation as above.
		IModelNode modNode = mobj.getModelNode();
		if (modNode != null)
		{
			if (currentValue instanceof ConfigData){
				ConfigData cfgData = (ConfigData)currentValue;
				String displayvalue = cfgData.getDisplayValue();
				if (cfgData.isInstance() && displayvalue.contains("#")){
					IConfigModel cfgModel = mobj.getConfigModel();
					String nodeId = cfgModel.getNodeId(displayvalue);
					if (nodeId != null){
						return nodeId;
					}
				}
				return displayvalue;
			}


			// Otherwise the current value is replaced by the node's live value, so this getter
			// also updates currentValue. Values that are not IModelData give an empty string,
			// except for ModelConfig objects, which fall through.
			currentValue = modNode.getValue();
			if (currentValue instanceof IModelData)
			{
				return ((IModelData)currentValue).getDisplayValue();
			}else if (!(mobj instanceof ModelConfig)){
				return "";
			}
		}


		// Reached without a model node, or for ModelConfig. Null shows the localized "misc.Null"
		// text, and an IModelNode value shows its name only when it is an instance.
		if(currentValue == null){
			return ModelResourceManager.getResourceString("misc.Null");
		}
		if (currentValue instanceof String)
		{
			return (String)currentValue;
		}

		if (currentValue instanceof IModelNode)
		{
			boolean bIsProxySpec = (Object)specObj instanceof Decl.Proxy;

			if(((IModelNode)currentValue).isInstance()){
				return ((IModelNode)currentValue).getName();
			}
		}

		// Falls back to the ConfigData display text captured at the start, or to null.
		return strDisplayValue;
	}

	@Override
	protected void init()
	{
		super.init();
		// Module- or instance-typed values are made writable, so getPropertyDescriptors offers a
		// combo box for them.
		if(isModorInst()){
			setWritable(true);
		}
	}

	/**
	 * isValid
	 *
	 * Determine if the given object is a valid instance of this type
	 * @param value
	 * @return boolean
	 */
	public boolean isValid(Object value)
	{
		boolean bIsValid = false;
		String modOrInstName=null;
		String itemName = null;
		int endhashIndex = 0;
		int dotIndex = 0;
		int hashIndex = 0;
		// The type name must have a ':'-separated second part unless this is a proxy. The part
		// before the first ':' is the module or interface name that the value is checked against.
		String tName = getTypeName();
		String[] retStrs = tName.split(":");
		if (retStrs.length < 2 && !isProxy()){
			return bIsValid;
		}
		String typeName= retStrs[0];
		boolean bIsInst = isInstance();
		boolean bIsInterface = isInterface(typeName);

		if (value instanceof String) {
			itemName = (String)value;
			// A string already present in the list is valid at once; otherwise it is checked by
			// name below.
			if (getValueIndex((String)value) > -1)
				return true;
		} else if (value instanceof Number) {
			//try to retrieve the object from possible values list
			int valueIndex = ((Number) value)
					.intValue();
			// A number is an index into validNameArray, which is not rebuilt here and so may be
			// empty. The index is valid at once only when it also lies below commonElementArray's
			// size.
			if (valueIndex >= 0 && valueIndex < validNameArray.size()){
				itemName = validNameArray.get(valueIndex);
				if (itemName != null && valueIndex >= 0 && valueIndex < commonElementArray.size()){
						return true;
				}
			}


		}

		// Strip the instance part from instance names
		boolean isInst = false;
		// For names holding '#', the cut point becomes the last '.' so that the instance part is
		// dropped. Names without '#' are compared whole.
		if (itemName != null) {
			if ((hashIndex = itemName.indexOf("#")) != -1) {
				isInst = true;
				// Get the last one
				hashIndex = itemName.lastIndexOf('.');
			}
			modOrInstName = isInst ? itemName.substring(0, hashIndex) : itemName;
		}

		//Interface get special treatment
		if ( bIsInterface && getModelDB().implementsInterface(modOrInstName, typeName))//if typeName is interface
		{
			bIsValid = true;
		}
		else if (!bIsInterface && (modOrInstName == null || typeName.compareTo(modOrInstName)!=0))
		{
			bIsValid = false;
		}
		else if((!bIsInterface && !bIsInst))
		{
			bIsValid = true;
		}


		return bIsValid;
	}

	/**
	 * is property set
	 *
	 * is the property set
	 *
	 * @return boolean
	 */
	public boolean isPropertySet(Object id)
	{
		// Always reports the property as set.
		return true;
	}

	/**
	 *
	 * getPropertyDescriptors
	 *
	 * @return IPropertyDescriptor[]
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{

		IPropertyDescriptor[] retDesc = (IPropertyDescriptor[])null;

		IPropertyDescriptor[] desc = null;
		// are we directly writeable?
		if (isWritable())
		{
			// Called for its side effect of filling validNameArray before the list is read.
			getValueStringArray();
			// it has a name displays after the category
			// and can be edited
			if (validNameArray.size() > 0)
			{
				// The combo box's choices are the list itself, so the sheet passes the chosen
				// index back to setPropertyValue as a number.
				desc = new IPropertyDescriptor[] {
						new ComboBoxPropertyDescriptor( mobj.getName(),
								mobj.getName(), validNameArray.toArray(new String [0])) };
			}else{
				// An empty list yields no descriptors, which hides the property. A warning naming
				// the instance or module kind, the interface or module kind, and the type is
				// traced.
				desc = new IPropertyDescriptor[0];
				String strModule = ModelResourceManager.getResourceString("misc.Module");
				String strInstance = ModelResourceManager.getResourceString("misc.Instance");
				String strInterface = ModelResourceManager.getResourceString("misc.Interface");
				String strXdcRuntime = isInstance() ? strInstance : strModule;
				String strTypename = isInterface(getTypeName()) ? strInterface : strModule;
				XDCLogger.Trace(ModelResourceManager.formatMessage("msg.warning.cfg.ModuleInstNotActiveInConfig", new Object[]{strXdcRuntime, strTypename, getTypeName()}), Level.WARNING);
			}
		}
		else
		{
			// it has a name displays after the category
			// but can not be edited
			desc = new IPropertyDescriptor[] { new PropertyDescriptor(mobj.getName(),
					mobj.getName()) };
		}
		retDesc = desc;

		return retDesc;
	}

	/**
	 * Set this model objects current value
	 *
	 * @param id
	 * @param value
	 */
	public void setPropertyValue(Object id, Object value)
	{
		// commitValue stays null for an empty string and for any value type not handled below, so
		// such input clears the value.
		String commitValue = null;
		IConfigModel cfgModel = mobj.getConfigModel();

		try{
			if ((value instanceof String) && ((String)value).length() > 0)
			{
				// Both the localized Null label and the Undefined label clear the value.
				if (((String)value).compareTo(ModelResourceManager.getResourceString("misc.Null")) == 0){
					commitValue = null;
				}else if (((String)value).compareTo(ModelResourceManager.getResourceString("misc.Undefined")) == 0){
					commitValue = null;
				}else if(isInstance()){
					IModelNode instnode = cfgModel.isInstanceActive((String)value);
					if (instnode != null)
					{
						commitValue = instnode.getId();
					}else{
						throw new RuntimeException(ModelResourceManager.formatMessage("msg.error.cfg.InstanceNotActiveInConfig", (String)value));
					}

				}else//Module
				{
					IModelNode modNode = cfgModel.isModuleUsed((String)value);
					if (modNode != null)
					{
						commitValue = modNode.getId();
					}else{
						throw new RuntimeException(ModelResourceManager.formatMessage("msg.error.cfg.ModuleNotActivInConfig", (String)value));
					}

				}
			}else
				if (value instanceof IModelNode){
					commitValue = ((IModelNode)value).getId();
				}else if (value instanceof Number){
					boolean bHandled =false;
					// The list is built first so that the index refers to the same entries the
					// combo box showed.
					getValueStringArray();
					int index = ((Number)value).intValue();
					String moduleName = null;

					// When filter functions exist, the chosen name is offered to
					// validateSelectedFilteredValue under the key "retval", and its first result
					// becomes the name.
					HashMap<String, Object> tmpFilterMap = getFilterFxnProperties(mobj);
					if (tmpFilterMap != null && tmpFilterMap.size() > 0 ){

						moduleName = (index >= 0 && index < validNameArray.size()) ? validNameArray.get(index) : null;
						tmpFilterMap.put("retval", moduleName);
						List<String> filteredVals =  validateSelectedFilteredValue(tmpFilterMap);
						if (filteredVals != null && !filteredVals.isEmpty()){
							moduleName = filteredVals.get(0);
						}
					}
					//First, Check if elements of commonElementArray were selected first
					//We don't want to add items that you can already select
					if (index >= 0 && index < validNameArray.size() ){
						if (moduleName == null){
							moduleName = validNameArray.get(index);
						}
						// Null and Undefined entries among the common elements are committed as
						// their label text rather than cleared. bHandled keeps them out of the
						// model lookups below.
						if (moduleName != null && index >= 0 && index < commonElementArray.size()){
							if (moduleName.compareTo(ModelResourceManager.getResourceString("misc.Null")) == 0){
								commitValue = moduleName;
								bHandled = true;
							}else if (moduleName.compareTo(ModelResourceManager.getResourceString("misc.Undefined")) == 0){
								commitValue = moduleName;
								bHandled = true;
							}
						}
					}

					// When no name was found for the index, the object's present value is taken as
					// commitValue.
					if (moduleName == null){
						commitValue = (String)mobj.getValue();
						bHandled = true;
					}

					if (!bHandled){
						IModelNode modNode = cfgModel.isModuleUsed(moduleName);
						IModelNode instNode = cfgModel.isInstanceActive(moduleName);
						//Try to get instance Id
						if (modNode != null){
							commitValue = modNode.getId();
						}else if (instNode != null){
							commitValue = instNode.getId();
						}else{
							if (moduleName.contains(".Instance#")){
								throw new RuntimeException(ModelResourceManager.formatMessage("msg.error.cfg.InstanceNotActiveInConfig", moduleName));
							}else{
								throw new RuntimeException(ModelResourceManager.formatMessage("msg.error.cfg.ModuleNotActivInConfig", moduleName));
							}
						}
					}

				}

			// previousValue is kept for the change event. The new value is pushed to the config
			// node when one exists.
			previousValue = currentValue;
			currentValue = commitValue;

			ConfigNode configNode = mobj.getConfigNode();
			if (configNode != null){
				configNode.setValue(currentValue);
			}
		}finally{
			// Clearing the list in finally makes the next getValueStringArray rebuild it from the
			// updated model, even after a failed commit.
			refreshValueStringArray();
		}

		// The hover text shows the committed value, or the object name when the value was cleared.
		mobj.setHoverText ( (currentValue != null) ? currentValue.toString() : mobj.getName() );
		// only fire the event if this is really a change
		// from what was there before
		//
		if (((currentValue == null) || (previousValue == null))
		|| (!currentValue.equals(previousValue)))
		{
			IModelObjectTreeOwner editor = mobj.getModelObjectRoot().getOwner();
			mobj.registerChangeListener(editor);
			PropertyChangeEvent event = new PropertyChangeEvent(this.mobj, "currentvalue", previousValue, currentValue);
			mobj.notifyChangeListeners(event);
		}
	}

	/**
	 * get Property Value
	 *
	 * @return Object
	 */
	public Object getPropertyValue(Object id)
	{
		// Returns the list index of the shown value as an Integer, or -1 when it is not listed,
		// matching the combo box's index model.
		String curVal = getDisplayValue();
		int index = getValueIndex(curVal);

		return new Integer(index);
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.rtsc.xdctools.model.elements.types.IValueList#getValueIndex(java.lang.String)
	 */
	public int getValueIndex(String curVal)
	{
		// Uses exact string comparison against the lazily built list. A null name or no match
		// gives -1, and the first of any duplicate names wins.
		int i = -1;
		if (curVal != null){
			this.getValueStringArray();
			if(validNameArray != null) {
				for(int index=0; index < validNameArray.size(); index++)
				{
					if(curVal.compareTo(validNameArray.get(index))==0)
					{
						return index;
					}
				}
			}
		}
		return i;

	}

	/**
	 * reset Property Value
	 *
	 * @param id
	 */
	public void resetPropertyValue(Object id)
	{
	}

	/**
	 * A non-empty list acts as the cache and is returned unchanged; only refreshValueStringArray
	 * forces a rebuild. Non-empty filter function results replace the default model query, and the
	 * common elements are the last fallback when both yield nothing.
	 */
	public ArrayList<String> getValueStringArray(){
		if (!validNameArray.isEmpty()){
			return this.validNameArray;
		}

		//If we have any filter functions, see if they return expected values.
		HashMap<String, Object> tmpFilterMap = getFilterFxnProperties(mobj);
		if (tmpFilterMap == null){
			setDefaultValueArrayValues();
		}else{
			List<String> commonElems = getFilteredListValues(tmpFilterMap);
			if (commonElems != null && !commonElems.isEmpty()){

				for (int i=0; i < commonElems.size();i++){
					validNameArray.add(commonElems.get(i));
				}

			}else{
				setDefaultValueArrayValues();
			}
		}

		if (validNameArray.isEmpty())
		{
			validNameArray.addAll(getCommonListElements());
		}

		return this.validNameArray;
	}

	/**
	 * Appends the common elements first, so their indices start at zero. It then adds candidates
	 * chosen by the kind of type: interface instances, a module's instances, top-scope or all
	 * implementers of an interface, or the module itself. Any exception is logged and keeps what
	 * was added so far.
	 */
	protected void setDefaultValueArrayValues(){
		try{
			IConfigModel cfgModel = mobj.getConfigModel();

			int i = 0;
			validNameArray.addAll(getCommonListElements());
			//Add possible elements

			boolean isInterface = isInterface(getTypeName());
			String modInstName;
			if (cfgModel != null)
			{
				if (isInstance() && isInterface)
				{
					IConfigNode[] modules = cfgModel.listInterfaceInstances(getTypeName());
					for (i =0; modules != null && i < modules.length; i++)
					{
						modInstName = modules[i].getId();
						// Ids containing "Module__" are skipped. Other ids are listed in their
						// getNodeId form and dropped when that form is null.
						if (modInstName.contains("Module__")){
							//Exclude if name-mangled names
							continue;
						}
						String displayname = cfgModel.getNodeId(modInstName);
						if (displayname != null){
							validNameArray.add(displayname);
						}
					}
				}
				else if (isInstance() && !isInterface)
				{
					IModelNode tmpModule = cfgModel.isModuleUsed(getTypeName());
					if (tmpModule != null){
						IModelNode[] tmpInstances = tmpModule.getElements();
						for (i =0; tmpInstances != null && i < tmpInstances.length; i++)
						{
							//Add the Instances to validNameArray
							IModelNode tmpInst = tmpInstances[i];
							if (tmpInst.isInstance()) {
								modInstName = tmpInst.getId();
								// Instance ids holding '#' use their getNodeId form when one
								// exists, and the raw id otherwise.
								if (tmpInst.getId().contains("#")) {
									String modInstName1 = cfgModel.getNodeId(tmpInst
											.getId());
									if (modInstName1 != null) {
										modInstName = modInstName1;
									} else {
										modInstName = tmpInst
												.getId();
									}
								}
								validNameArray.add(modInstName);
							}
						}
					}
				}
				else if (isProxy() && isInterface)
				{
					IConfigNode[] intNodes = cfgModel.listImplementedInterface(getTypeName());

					for (i =0; i < intNodes.length; i++)
					{
						IConfigNode intNode = intNodes[i];
						// For proxies, only implementers with top scope are offered.
						if (intNode.hasTopScope()){
							validNameArray.add(intNode.getId());
						}
					}
				}
				else if (isInterface)
				{
					IConfigNode[] intNodes = cfgModel.listImplementedInterface(getTypeName());

					for (i =0; i < intNodes.length; i++)
					{
						validNameArray.add(intNodes[i].getId());
					}
				}
				else if (!isInterface)
				{//it is a module
					IModelNode tmpModule = cfgModel.isModuleUsed(getTypeName());
					if (tmpModule!= null){
						validNameArray.add(tmpModule.getId());
					}
				}

			}
			// The current display value is appended when it is missing, so the present setting
			// stays selectable even when the model no longer lists it.
			String displayVal = mobj.getDisplayValue();
			if (!validNameArray.contains(displayVal)){
				validNameArray.add(displayVal);
			}
		}catch(Exception ex){
			XDCLogger.LogException(ex);
		}
	}


	/**
	 * Clears the cache; the next getValueStringArray call rebuilds it.
	 */
	public void refreshValueStringArray(){
		if (validNameArray != null)
		{
			validNameArray.clear();
		}
	}


}

/*
 * Models a function-typed configuration value. The value is kept wrapped in ConfigData and edited
 * through a combo box of candidate names. getValueStringArray builds validNameArray lazily, either
 * from filter properties or from defaults: common list entries, the current value's name, and
 * matching non-meta functions written as "pkg.Unit/fn". getValueIndex, isValid and
 * getPropertyValue map values to positions in that list. setPropertyValue maps a chosen position
 * back to a name and notifies listeners. The list is shared state: refreshValueStringArray empties
 * it, and applyEditorValue replaces it with the combo's items.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ModelArg;
import org.eclipse.rtsc.xdctools.model.elements.ModelConfig;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelField;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.ComboBoxEditPropertyDescriptor;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.tools.xgconf.modeldata.IModelData;

public class MTAQFunction extends ModelTypeAttributes implements ICellEditorListener, IValueList {

  /**
   * Cache of selectable names, where empty means not built yet. Positions in this list are the
   * indexes that getPropertyValue returns and setPropertyValue receives, so its order must stay
   * stable between those calls.
   */
  ArrayList<String> validNameArray = new ArrayList<String>();
  /**
   * Combo descriptor that is created once and then reused until it is disposed; this object is
   * registered on it as a cell editor listener.
   */
  ComboBoxEditPropertyDescriptor desc = null;
  
  public MTAQFunction(Node spec, String displayName, String qualifier, ModelObject mobj) {
    super(spec,displayName,qualifier,mobj);
    
    // Raw values are wrapped at construction so later reads normally take the ConfigData branch.
    if(!(currentValue instanceof ConfigData)) {
      currentValue = new ConfigData(currentValue,spec);
    }
  }
  
  /**
   * Construct a ModelTypeAttributes object from another ModelTypeAttributes objects.
   * 
   * @param mta ModelTypeattributes object ot populate the specialized class with and to alias
   *   
   */
  public MTAQFunction(ModelTypeAttributes mta) {
    // No wrapping happens here; getDisplayValue wraps a raw value the first time it is shown.
    super(mta);
  }
  
  public String getDisplayValue() {
    String displayValue = null;

    Object obj = null;
    ConfigData cd = null;
    
    // If the current value is currently null
    if(currentValue == null) {
    
      displayValue = ModelResourceManager.getResourceString( "misc.Null" ); //$NON-NLS-1$   
    }

    // Else if the current value is currently a ConfigData type
    else if(currentValue instanceof ConfigData)  {
      cd = (ConfigData )currentValue;
      
      displayValue = cd.getDisplayValue();
    }
    
    // Else the current value is a Function signature string
    else  {
      // Wrap the current value in a ConfigData object and keep it.
       cd = new ConfigData(currentValue,specObj);
       // Storing the wrapper means every later call takes the ConfigData branch above instead of
       // wrapping again.
       this.currentValue = cd;
       
       displayValue = cd.getDisplayValue();       
    }
    
    return displayValue;
  }

  public boolean isValid(Object attr) {
    boolean valid = false;
    
    // If the value is null then it has a legal value...
    if(attr == null) {
      valid = true;
    }
    // Else if the value is an number
    else if(attr instanceof Number)  {
      // Numbers are accepted without a range check because they are list indexes; setPropertyValue
      // ignores any index outside the list.
      valid = true;
    }    
    // Else if the value is a string object, it is valid when it is one of the listed names
    else if(attr instanceof String) {
      // Looking up the index builds validNameArray as a side effect if it is still empty.
      if(getValueIndex((String)attr) > -1) {
        valid = true;
      }
    }
    // Else return that the value is invalid (backstop)
    else  {
      valid = false;    
    }
    
    return valid;
  }
  
  public boolean isPropertySet(Object id) {
    int index = 0;
    boolean retval = true;

    if(next != null)  {
      // Delegates to the next attributes object; with no next object the property always reports
      // as set.
      retval = next.isPropertySet(id);
    }
        
    return retval;
 }

  public IPropertyDescriptor[] getPropertyDescriptors() {
    IPropertyDescriptor[] props = (IPropertyDescriptor[])null;

    // This is checked so that the getItems will be preserved in case there are multiple calls here...
    if((desc != null) && !desc.isDisposed()) {
      // Reusing the live descriptor keeps the combo items that applyEditorValue later copies back,
      // so repeated calls do not rebuild the list.
      props = new IPropertyDescriptor[1];
      props[0] = desc;
    }
    // Else if the property is writable
    else if(isWritable() == true) {

      //Create the array of selectable items 
      getValueStringArray();
      
      // An empty name list falls through to a free-text descriptor instead of a combo.
      if(validNameArray.size() > 0) {

        //Create the array of selectable items
        props = new IPropertyDescriptor[1];
        props[0] = new ComboBoxEditPropertyDescriptor(mobj.getName(),mobj.getName(),validNameArray.toArray(new String[0]));

        // Setup the cell editor (to prevent null refs when onselection is clicked).        
        desc = (ComboBoxEditPropertyDescriptor )props[0];
        // Registering here lets applyEditorValue run on this object; applyEditorValue reads desc,
        // which only this branch sets.
        desc.addListener(this);
      }
      // Else, this will be a text field.
      else {
        props = new IPropertyDescriptor[1];
        props[0] = new TextPropertyDescriptor(mobj.getName(),mobj.getName());       
      }
    }
    // Else the property is read-only
    else {
      props = new IPropertyDescriptor[1];      
      // Without write access a plain descriptor is used, so the value is shown but cannot be
      // edited.
      props[0] = new PropertyDescriptor(mobj.getName(),mobj.getName());     
    }

    //Return the array of IPropertyDescriptors for the editable properties of MTAQFunction object
    return props;
  }
  
  /**
   * This method returns the index of the current value within the list of valid names.
   * 
   * @param id An identifier that should indicate the element to retrieve. This identifier should match the id passed in
   *            getPropertyDescriptors (which presently is the name of the property)
   *            
   * @return The index of the current value, or -1 if it is not listed
   */
  public Object getPropertyValue(Object id) {
    // Returns an Integer position in validNameArray, or -1 when there is no match; values that are
    // neither extern, "&" pointers nor strings (for example a number) always give -1.
    Object obj = getValue();
    ConfigData cd = null;
    int index = -1;
    
    // Reset index
    index = -1;

    // If the object is null then look up the index of the "Null" entry
    if(obj == null) {
      // A null value maps to the position of the "Null" entry, and to -1 if that entry is not
      // listed.
      index = this.getValueIndex(ModelResourceManager.getResourceString("misc.Null"));
    }

    // Else look up the index of the value
    else {
      // If the value is a ConfigData type 
      if(obj instanceof ConfigData)  {
        cd = (ConfigData)obj;
      }      
      // Else if the value is a string (which really is the configurable value, but not correctly wrapped in a ConfigData object.
      else {
        cd = new ConfigData(obj,specObj);
      }
            
      // If this has an external variable in the name, 
      if( cd.isExtern() || 
          (cd.isPtr() && (cd.getData() instanceof String ) && ((String )cd.getData()).startsWith("&")) ) {
        
        // Extern values and "&"-prefixed pointer data are matched by their display text, not by
        // their raw data.
        String data = cd.getDisplayValue();
        index = this.getValueIndex(data);      
      }
      // Else if this is a string value, then update it accordingly
      else if(cd.isString()) {
        // Plain string data is matched directly against the listed names.
        String data = (String )cd.getData();

        index = this.getValueIndex(data);      
      }           
      // Else...
      else {
        // Do nothing
      }
    }
    
    return new Integer(index);
  }

  /**
   * Passes the reset on to the next attributes object, if any.
   */
  public void resetPropertyValue(Object id) {
    
    //Pass off to next event as required
    if(next != null)  {
      // Reset has no local effect; it only reaches the next attributes object, if one exists.
      next.resetPropertyValue(id);
    }    
  }

  //	validNameArray initialization routine
  public ArrayList<String> getValueStringArray() {

    //If the valueStringArray has entries then bail out...
    if(validNameArray.size() > 0) {
      // Returns the same list instance, so callers see later clears and refills.
      return validNameArray;
    }

    // Get the list values for the filter properties...
    HashMap<String,Object> attrsMap = getFilterFxnProperties(mobj);
    // When the filter yields names, only those names are used; a null map or an empty result falls
    // back to the defaults.
    if(attrsMap != null) {
      List<String> list = getFilteredListValues(attrsMap);
      
      // If the list is populated
      if((list != null) && !list.isEmpty()) {
        
        // Add the list values to the valueStringArray
        for (int i = 0; i < list.size(); i++) {
          validNameArray.add(list.get(i));
        }
      }
      // Else, if the list is not populated...
      else  {
        //Populate the array with the appropriate XDC symbols based on the ModelObject type
        setDefaultValueArrayValues();
      }
    }
    else {
      //Populate the array with the appropriate XDC symbols based on the ModelObject type
      setDefaultValueArrayValues();
    }
          
    //Return the valueStringArray
    return (validNameArray);
  }

  /**
   * This method fills in the validNamesArray valuesbased on the ModelObject type 
   */
  protected void setDefaultValueArrayValues() {
    // Defaults are appended in a fixed order: common elements, then the current value's name, then
    // matching functions. Any exception is logged and leaves whatever was added before it.
    try {
      // If ModelObject is of type ModelConfig, ModelElement, ModelField, or ModelArg
      if( (mobj instanceof ModelConfig) ||
          (mobj instanceof ModelElement) ||
          (mobj instanceof ModelField)   ||
          (mobj instanceof ModelArg) ) {

        // Retrieve the defining specification node. 
        Node sobj = mobj.getSpecObj();

        // If this is a model element without a spec node, search up the parents for one.
        if((mobj instanceof ModelElement) && (sobj == null))  {
          // Walks up the parents until one has a spec node or the root is passed; sobj stays null
          // in the second case.
          ModelObject parentMoj = mobj;
          do {
            parentMoj = parentMoj.getParent();
            if(parentMoj == null) {
              break;
            }
            sobj = parentMoj.getSpecObj();
          } while(sobj == null);
        }

        // Only config, arg and field declarations are supported
        if( (sobj instanceof Decl.Config) ||
            (sobj instanceof Decl.Arg)    ||
            (sobj instanceof Decl.Field)) {
          // So far so good...
        }
        else {
          // Throwing here, before anything is added, leaves the list empty after the catch logs
          // the error.
          throw(new Exception(ModelResourceManager.formatMessage("msg.error.cfg.CouldNotLocateConfig", //$NON-NLS-1$
                                                                 "MTAQFuntion#getValueStringArray"))); //$NON-NLS-1$
        }

        validNameArray.addAll(getCommonListElements());

        ConfigData cd = null;
        
        if(currentValue instanceof ConfigData) {
          cd = (ConfigData )currentValue;
        }
        else if(currentValue instanceof IModelData) {
          // Only IModelData is wrapped; other raw values, such as plain strings, contribute no
          // name here.
          cd = new ConfigData(currentValue,specObj);
        }

        if( (cd != null) && !cd.isNull() ) {
          String name = cd.getName();
          
          // Adds the name only when it is non-empty and not already listed, so the current value
          // appears once.
          if((name != null) && (name.length() > 0) && !validNameArray.contains(name)) {
            validNameArray.add(name);
          }
        }
        
        // Add the function signature specification node, match it to local functions...
        ModelObject[] matchingFxns = mobj.getTypeAttrs().listMatchingFunctions((Decl.Signature )sobj);

        // Functions whose signature matches sobj, as reported by the model object's type
        // attributes.
        if( (matchingFxns != null) && (matchingFxns.length > 0) ) {
          for(int i = 0; i < matchingFxns.length; i++) {
            String pkgName = matchingFxns[i].getSpecPkg().getName();
            String unitName = matchingFxns[i].getParent().getName();
            
            if(!unitName.contains(".")) {
              // For example, package "a.b", unit "Mod" and function "f" give "a.b.Mod/f"; a unit
              // name that already contains a dot is used as is.
              unitName = pkgName+"."+unitName;
            }
            
            // Meta functions are left out of the list.
            if(!matchingFxns[i].getSpecObj().isMeta()) {
              validNameArray.add(unitName+"/"+matchingFxns[i].getName());
            }
          }
          
        }
      }
    }
    catch(Exception e) {
      // Failures are logged only; the caller still receives the partial list.
      XDCLogger.LogException(e);
    }
  }

  /**
   * This method returns the index of the indicated name within the list of valid names. 
   * 
   * @param attr The name of interest.
   *  
   * @return The index of the name, or -1 if it is not listed
   */
  public int getValueIndex(String attr) {
    // A null name returns -1 without building the list.
    int pos = -1;

    // Only do something if there was an entry passed in
    if(attr != null) { 
      
      // The array must first be initialized...
      getValueStringArray();
      
      // Retrieve the index.
      pos = validNameArray.indexOf(attr);
    }

    // Return index of the name in the validNameArray
    return pos;
  }

  /**
   * @see org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes#setPropertyValue(java.lang.Object, java.lang.Object)
   */
  public void setPropertyValue(Object id, Object attr) {

    // Saved before any change so the event below can report the old value.
    previousValue = currentValue;
    
    // If the value is changing
    if(attr instanceof String) {
      
      currentValue = attr;
      
      // Clearing the list makes the next lookup rebuild it, and the rebuild now includes the new
      // name.
      refreshValueStringArray();
    }

    // Else if the assigned value is an integer.      
    else if( (attr instanceof Number) || (attr instanceof ConfigData) ) {
      Object obj = attr;

      // Aquire the value of the attribute...
      if(attr instanceof ConfigData) {
        obj = ((ConfigData )attr).getData();
      }

      // The list must exist before an index into it is resolved.
      getValueStringArray();
      
      //Update the ConfigData string attributes which pertain to the selected value
      int index = ((Number) obj).intValue();
      // For example, index 2 in a five-entry list picks the third name; index 7 gives null, and
      // currentValue stays unchanged.
      String str = ((index >= 0) && (index < validNameArray.size())) ? validNameArray.get(index) : null;
      
      HashMap<String,Object> attrsMap = getFilterFxnProperties(mobj);            
      if((str != null) && (attrsMap != null) && (attrsMap.size() > 0) ) {
        // The chosen name is passed to the filter as "retval"; when the filter returns entries,
        // the first one replaces the name.
        attrsMap.put("retval",str);
  
        List<String>list = validateSelectedFilteredValue(attrsMap);
  
        if((list != null) && !list.isEmpty()) {
          str = list.get(0);
        }
      }
      
      // If the index is in bounds
      if((str != null) && (index >= 0) && (index < validNameArray.size()) ) {
        
        // Is the current selection "Null"?
        if(str.compareTo(ModelResourceManager.
                         getResourceString("misc.Null")) == 0) { //$NON-NLS-1$   
          // "Null" and "Undefined" both clear the value to null.
          currentValue = null;
        }
        // Is the current selection "Undefined"?
        else if(str.compareTo(ModelResourceManager.
                              getResourceString("misc.Undefined")) == 0) { //$NON-NLS-1$   
          currentValue = null;
          
        }
        // Else the selection is neither "Null" or "Undefined"
        else {
          // Any other selection stores the name string itself, not its index.
          currentValue = str;
        }
      }
      // Else...
      else  {
        // Do nothing
      }
    }
    
    // Hover text is refreshed even when nothing changed; the display call may also wrap the new
    // value.
    mobj.setHoverText( getDisplayValue() );

    // Notification is skipped only when both values are non-null and equal; for example, null
    // followed by null still fires an event.
    if( (currentValue != null) && ( (previousValue != null) && currentValue.equals( previousValue)) ) {
      // Do not notify anyone as there was no change.
    }
    else  {   
      // Notify the ModelObjectTreeOwner of the property changed...
      IModelObjectTreeOwner motOwner = mobj.getModelObjectRoot().getOwner();
      // The tree owner is registered before firing so that it receives this event.
      mobj.registerChangeListener(motOwner);

      PropertyChangeEvent event = new PropertyChangeEvent(mobj, 
                                                          "currentvalue", 
                                                          previousValue,
                                                          currentValue);
      mobj.notifyChangeListeners(event);
    }
  }
    
  /**
   * @see org.eclipse.jface.viewers.ICellEditorListener#applyEditorValue()
   */
  public void applyEditorValue() {
    // Replaces the list with the combo's items so that indexes line up with the displayed entries;
    // desc must have been set by getPropertyDescriptors first.
    String[] nameArray = desc.getItems();
    String name = "";

    // Clear out the existing array.
    validNameArray.clear();
    
    // Update it with the existing list of strings...
    for (int i = 0; i < nameArray.length; i++) {
      name = nameArray[i];
      
      validNameArray.add(name);
    }
  }

  /**
   * Do nothing
   */
  public void cancelEditor() {
    
  }

  /**
   * Do nothing
   */
  public void editorValueChanged(boolean oldValidState, boolean newValidState) {
  
  }

  /**
   * Clears the list of valid names so that it is rebuilt on next use.
   */
  public void refreshValueStringArray() {
    if(validNameArray != null) {
      // Only empties the list; the next lookup rebuilds it.
      validNameArray.clear();
    }
  }

  /**
   * @see org.eclipse.rtsc.xdctools.model.elements.types.ModelTypeAttributes#dispose() 
   */
  public void dispose() {
    
    // If the property descriptor associated with this object still exists, then dispose of it.
    if(desc != null) {
      desc.dispose(); 
      // Nulling desc makes the next getPropertyDescriptors call build a new descriptor.
      desc = null;
    }

    super.dispose();
  }
}

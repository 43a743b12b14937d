/*
 * Models a vector-typed configuration value as a set of child ModelElements, one per element,
 * named "0", "1" and so on. A builder registered in the constructor wraps the value in ConfigData
 * and calls updateChildNodes. updateChildNodes grows or shrinks the children to match getLength,
 * reading each new element from the IModelData. getChild and getPropertyValue let callers read an
 * element by its index name. getDimension extracts bracketed sizes from a type string.
 */
package org.eclipse.rtsc.xdctools.model.elements.types;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

import xdc.services.spec.Decl;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;
import xdc.tools.xgconf.modeldata.IModelData;

/**
 * A ModelTypeAttributes sub class which represents a field of type vector.
 */
public class MTAQVector extends MTAQCollection {
 
  public MTAQVector(Node spec, String displayName, String qualifier, ModelObject mobj) {
    super(spec,displayName,qualifier,mobj);

    final ModelObject finalMobj = mobj;
    // The wrap and the child build are handed to the model object's builder rather than done here;
    // when the builder runs it ensures currentValue is a ConfigData before sizing the children.
    finalMobj.addBuilder(new Runnable() {
      public void run() {
        IModelData cd = null;
        if(!(currentValue instanceof ConfigData)) {
          cd = new ConfigData(currentValue,specObj);
          currentValue = cd;
        }
        else {
          cd = (IModelData )currentValue;
        }
        
          updateChildNodes(cd);
      }});

  }
  
  /**
   * Construct a ModelTypeAttributes object from another ModelTypeAttributes objects.
   * 
   * @param mta ModelTypeattributes object ot populate the specialized class with and to alias
   *   
   */
  public MTAQVector(ModelTypeAttributes mta) {
    super(mta);
  }
  
  public String getDisplayValue() {
    String displayValue = "";

    // Always returns an empty string; element values are read through the children instead.
    return displayValue;
  }
  /**
   * This method returns the value of the querried property. Additionally, this method is capable of returning the result of a 
   *   ModelElement child of the vector MTAQVector object.
   * 
   * @param 
   *   id name of the member of interest
   */

  public Object getPropertyValue(Object id) {  
    // "currentvalue", any id that is not a string, and any unknown child all return the whole
    // vector value.
    Object rval = currentValue; 

    // If the querried property is for a name that is not internally supported, then get the child element with the indicated name
    if((id instanceof String) &&
       (id.toString().compareTo("currentvalue") != 0)) {
      
      ModelElement me = getChild((String )id);
      
      // If the child was found, return its value
      if(me != null)  {
      
        // A matching child answers with its own current value.
        rval = me.getPropertyValue("currentvalue"); //$NON-NLS-1$
      }
    }

    return rval;
  }
  
  /**
   * This function determines if it is necessary to resize the number of children nodes representing this vector type.
   * And, if so, resizes the vector accordingly.
   * 
   */
  protected void updateChildNodes(IModelData cd) {
    // Uses cd when given, otherwise currentValue; setLength passes null to take the second path.
    int length = 0;
    
    IModelData data = null;
    if(cd instanceof IModelData) {
       data = cd;
    }
    else if(currentValue instanceof IModelData) {
      data = (IModelData )currentValue;
    }
    
    // If the data is an IModelData type, then we can process it...
    if(data instanceof IModelData)  {
      
      hasFixedLength();
      
      getLengthProperty();
      
      // Determine if it is necessary to resize the vector elements...
      length = getLength();
    
      // If the assigned length is zero or more perform the resize
      if(length >= 0) {
    
        // The name is cut at the first "/" and then at the first ":", so "a.b.Mod/x:1" becomes
        // "a.b.Mod", which is then split into package and module names.
        String xdcName = data.getName();
        String[] list = (xdcName+"/").split("/");
        xdcName = list[0];
        list = null;
        xdcName = xdcName.split(":")[0];
        
        String pname = mobj.getName();
        String pkgName = ModelDB.getPackageName(xdcName);
        String unitName = ModelDB.getModuleName(xdcName);
       
        Pkg pkg = getModelDB().getSpecSession().findPkg(pkgName);
        Decl.Config paramConfig = null;
        
        if(pkg != null) {
          Unit unit = (Unit)ModelDB.find(pkg.getUnits(),unitName);

          if(unit != null)  {
  
            paramConfig = (Decl.Config)ModelDB.find(unit.getConfigs(),pname);
  
          }
        }

        // A missing config declaration is only traced; resizing continues without it.
        if(paramConfig == null) {
          String message = "MTAQVector add child the vectorName was not found in the config params: "+mobj.getName();
          XDCLogger.Trace(message, Level.FINEST);
        }
        
        // Retrieve a list of children ModelElements from the mobj object...
        List<ModelElement> meList = new ArrayList<ModelElement>();
        // Only ModelElement children count toward the current size; other children are neither
        // reused nor removed.
        for (ModelObject me : mobj.getChildren()) {
          if(me instanceof ModelElement) {
              meList.add((ModelElement)me);
          }
       }
        
        // Expand
        for(int element = meList.size(); element < length; element++) {
          // Grows from the current child count up to length, so existing children keep their data;
          // for example, 2 children with length 5 adds elements 2, 3 and 4.
          Object xdcData = null; 
          try {
            xdcData = data.get(element);
          }
          catch(Exception e) {
            XDCLogger.LogException(e);
            // A failed read stops the expansion, leaving any elements already added in place.
            return;
          }

          ConfigData memberData = new ConfigData(xdcData, mobj.getSpecObj());
          
          ModelElement xdcElement = new ModelElement( mobj.getFactory(),
                                                      mobj.getSpecPkg(),
                                                      mobj.getSpecObj(),
                                                      memberData,
                                                      mobj,
                                                      20 ); 

          if(xdcElement != null) {
            // Give the node a name
            xdcElement.setName(element+"");

            // Add the xdcElement as a child of this node...
            mobj.addChild(xdcElement);

            // Notify the listeners of the change...
            mobj.notifyChangeListeners(new PropertyChangeEvent(this,
                                                               "MODEL_ADD",
                                                               mobj, 
                                                               xdcElement));
          }
        }

        // Contract
        for(int element = length; element < meList.size(); element++) {
          // Shrinks by disposing and removing children at positions from length upward; a negative
          // length never reaches this branch, so no children are removed then.
          ModelObject mo = (ModelObject)meList.get(element);
          
          mo.dispose();
          
          mobj.removeChild(mo);

          // Notify the listeners of the change...
          mobj.notifyChangeListeners(new PropertyChangeEvent(this,
                                                             "MODEL_ADD",
                                                             mobj, 
                                                             mo));
        }
      }
      else  {
        // Do nothing...
      }
    }
    else  {
      // Do nothing...
    }
  }
 
  /**
   * Extract the index from the string provided and return the integer representation of it.
   * 
   * @param name String selected the contains the namespace followed by the index of the selected vector
   * 
   * @return integer value representing the selected index.
   */
  Integer getIndex(String name) {
    String indexString = null;
    String namespace = null;
    
    // Search for the colon delimited tuple which it assumes exists...
    if( name.indexOf(':') != -1) {
      String[] splitName = name.split(":");

      if( (splitName != null) && (splitName.length == 3) ) {
        namespace = splitName[0];
        indexString = splitName[1];
        indexString = splitName[2];
      }
    }
    else  {
      indexString = name;      
    }
    
    // Throws NumberFormatException when the extracted text is not an integer.
    int index = Integer.parseInt(indexString);
    
    return new Integer(index);    
  }
  
  /**
   * Extract the index from the string provided and return the child element having that index as its name.
   * 
   * @param name String selected the contains the namespace followed by the index of the selected vector
   * 
   * @return the matching child ModelElement, or null if there is none.
   */
  public ModelElement getChild(String name) {
    ModelElement me = null;
    String indexString = null;
    String namespace = null;

    // Search for the colon delimited tuple which it assumes exists...
    if( name.indexOf(':') != -1) {
      String[] splitName = name.split(":");

      if( (splitName != null) && (splitName.length == 3) ) {
        namespace = splitName[0];
        indexString = splitName[1];
        indexString = splitName[2];
      }
    }
    else  {
      // A name without a colon is used whole as the index, for example "3".
      indexString = name;      
    }
    
    // Get a list of children
    List childList = mobj.getChildren();
    
    // If the list is populated...
    if(childList != null) {
      for (int element = 0; element < childList.size(); element++) {
        me = null;
        
        // Compares each child's name with the index text and returns the first ModelElement that
        // matches, or null when none does.
        if( (((ModelObject )childList.get(element)).getName().compareTo(indexString) == 0) &&
            (childList.get(element) instanceof ModelElement)) {
          me = (ModelElement )childList.get(element);
          break;
        }
      }
    }
    else  {
      // Do nothing
    }
    
    return me;    
  }
  
  /**
   * @see org.eclipse.rtsc.xdctools.model.elements.types.MTAQCollection#setPropertyValue(java.lang.Object, java.lang.Object)
   */
  public void setPropertyValue(Object id, Object attr) {

    // The value is only validated; elements are not created here
    if(  (attr != null) && 
         isWritable() &&
         ( isWritable() && 
           isValid(attr)) ) {
    }
    // Else do nothing
    else  {
    }
  }
  
  public int setLength(int length) {
    int rval = 0;
    
    // Determine if it is necessary to resize the vector elements...
    if(currentValue instanceof IModelData)  {
      
      try 
      {
        // The requested length is used only in the fixed-length check; the resize follows
        // getLength(). The method returns the previous length, or 0 when the value is not
        // IModelData or an error occurs.
        int cval = getLength();
        
        if(hasFixedLength() && (length >= cval))  {
          XDCLogger.Trace(Level.SEVERE,"msg.error.prop.InvalidPropertyValue",new Object[] {specObj.getName(),new Integer(length)});
        }
        else {
          rval = cval;
          updateChildNodes(null);
          mobj.notifyChangeListeners(null);
        }
      }
      catch(Exception e) {
        XDCLogger.Trace(Level.SEVERE, "msg.error.prop.FailedToSetPropertyValue",new Object[] {specObj.getName(),e.getMessage()});
      }
    }
    
    return rval;

  }

  public boolean hasFixedLength() {
    return( hasFixedLength(specObj, 0) );  
  }

  public boolean hasFixedLength(Node spec, int level) {
    boolean retval = true;
    
    // Always returns true, whatever the spec or level.
    return retval;
  }

  protected String getDimension(String type, int level) {
    String retval = null;
    String intermediate = type;

    // Process the type as necessary
    if(type != null) {
      // Each pass drops text up to and including the next '['. For "int[4][8]", level 0 yields
      // "4][8]" and then "4"; level 1 yields "8". Without a '[' the string is kept whole.
      for(int i = 0; i <= level; i++) {
  
        intermediate = intermediate.substring(intermediate.indexOf('[')+1);
        
      }
      
      if( (intermediate != null) && intermediate.length() > 0 ) {      
        int pos = intermediate.indexOf(']');
        
        // Returns null when no ']' follows the chosen bracket.
        if(pos > -1) {
          intermediate = intermediate.substring(0, pos);        
          retval = intermediate;
        }  
      }
    }
   
    return retval;
  }
}

/*
 * Records which model nodes change while an instance is being created, and rejects a name property
 * whose new value is not a valid script variable name. Property events are reduced to their
 * ModelObject source and passed to the node overload, which stores each node once. Callers read
 * the collected nodes through getChangedNodes. The editor is kept only so getSessionEditor can
 * return it. There is no tree root, and modules are never used.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import java.util.ArrayList;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner;

public class CreateInstanceListener implements IModelObjectTreeOwner {

  /**
   * Nodes are kept in first-seen order without duplicates (by equals); getChangedNodes hands out
   * this list itself.
   */
  private ArrayList<IModelNode> changedNodes = new ArrayList<IModelNode>();
  private ICfgSessionEditor editor = null;

  public CreateInstanceListener(ICfgSessionEditor editor)
  {
    this.editor = editor;
  }

  public ArrayList<IModelNode> getChangedNodes()
  {
    return changedNodes;
  }
  
  /*
   * @see org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner#notifyModelObjectChangeListeners(org.eclipse.rtsc.xdctools.model.elements.ModelObject)
   */
  public void notifyModelObjectChangeListeners(ModelObject modelObject) {
    
    // Add each changed node only once
    if( changedNodes.contains( (IModelNode) modelObject ) == false )
    {
      // The cast to IModelNode throws ClassCastException for a ModelObject that does not implement
      // it.
      changedNodes.add( (IModelNode) modelObject );
    }
  }

  /*
   * @see org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner#notifyModelObjectChangeListeners(org.eclipse.jface.util.PropertyChangeEvent)
   */
  public void notifyModelObjectChangeListeners(PropertyChangeEvent e) {
    
    // A null event is ignored.
    if( e == null )
    {
      return;
    }
    else
    {
      Object source = e.getSource();
      Object newValue = e.getNewValue();
      
      // Events whose source is not a ModelObject are dropped without recording anything.
      if( source instanceof ModelObject ) {
        
        // Check for 'name' as it requires some validation
        if( ModelObject.isName( (ModelObject)source ) == true )
        {
          // The new value must be a String; any other type throws ClassCastException.
          String name = (String)newValue;
          if( ConfigScriptFile.isValidVarName( name ) == false )
          {
            String message = ModelResourceManager.formatMessage(
              "msg.error.prop.InvalidInstanceName", name );
            // An invalid name aborts with an unchecked exception before the node is recorded, so
            // the change never reaches changedNodes.
            throw new RuntimeException( message );
          }
        }
        
        // The ModelObject overload handles the duplicate check.
        notifyModelObjectChangeListeners( (ModelObject)source );
      }
    }
  }

  /*
   * @see org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner#getModelObjectRoot()
   */
  public ModelObjectRoot getModelObjectRoot() {
    
    return null;
  }

  /*
   * @see org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner#getSessionEditor()
   */
  public ICfgSessionEditor getSessionEditor() {
    
    return editor;
  }

  /*
   * @see org.eclipse.rtsc.xdctools.model.ui.editors.IModelObjectTreeOwner#useModules(java.lang.Object)
   */
  public boolean useModules( Object element )
  {
    return false;
  }
}

/*
 * Undo context keyed on its label text, so separate instances with equal labels share one undo
 * history.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.UndoContext;

/**
 * Undo context identified by a label. Two
 * contexts match when their labels are equal.
 */
public class ConfigOpUndoContext extends UndoContext {

  String label = null;

  public ConfigOpUndoContext(String label) {
    
    this.label = label;
  }

  /*
   * @see org.eclipse.core.commands.operations.IUndoContext#getLabel()
   */
  public String getLabel() {

    return label;
  }
  
  public boolean matches( IUndoContext other )
  {
    boolean matches = false;
    
    // compareTo throws NullPointerException if either label is null.
    if( other.getLabel().compareTo( label ) == 0 )
    {
      matches = true;
    }
    return matches;
  }
}

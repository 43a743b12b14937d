/*
 * Base undoable edit of a configuration script. execute records the script's lines after the edit,
 * undo writes the memento's prior lines back, and redo writes the recorded lines back again. Each
 * of these sends the resulting text to the editor and reruns the script. The state field drives
 * canExecute, canUndo and canRedo. The constructor attaches the operation to the editor's undo
 * context and, if the memento has a composite open, to that composite.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.ui.editors.ICfgSessionEditor;

public class ConfigOperation
    extends AbstractOperation
{

  public static final int IDLE     = 0;

  public static final int EXECUTED = 1;

  public static final int UNDONE   = 2;

  public static final int REDONE   = 3;

  public static final int DELETED  = 4;

  /**
   * Lifecycle is IDLE, then EXECUTED, then alternating UNDONE and REDONE; the field is
   * package-visible so the composite can reset it.
   */
  int state = IDLE;

  protected CompositeConfigOperation parent = null;

  ConfigMemento cm = null;

  /**
   * Empty until the first execute; redo replays these lines.
   */
  ArrayList< String > updatedScript = new ArrayList< String >();

  public
  ConfigOperation( String label, int state, ConfigMemento cm )
  {
    super( label );

    addContext( cm.getEditor().getUndoContext() );

    this.state = state;

    this.cm = cm;

    // Joining the open composite resets state to IDLE and disposes this operation, so the state
    // argument set above does not survive.
    if( this.cm.ccop != null )
    {
      this.cm.ccop.add( this );
    }
  }

  protected
  void setParent( CompositeConfigOperation parent )
  {
    this.parent = parent;
  }

  public
  CompositeConfigOperation getParent()
  {
    return parent;
  }

  protected
  void markUndone()
  {
    state = UNDONE;
  }

  protected
  void markRedone()
  {
    state = REDONE;
  }

  /** For IUndoableOperation interface */
  public
  boolean canExecute()
  {
    if( state == IDLE )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /** For IUndoableOperation interface */
  public
  boolean canUndo()
  {
    if( state == EXECUTED )
    {
      // This check has a side effect: it moves EXECUTED to REDONE, so it runs only once, and any
      // later call takes the REDONE branch and returns true.
      boolean unchanged = compareUpdatedScriptWith( cm );
      
      // Mark as redone; an unchanged script cannot be undone
      markRedone();
      return !unchanged;
    }
    else if( state == REDONE )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Tests if the updated script equals the prior script in the memento
   * @param memento memento holding the prior script
   * @return true if both scripts have the same lines
   */
  protected
  boolean compareUpdatedScriptWith( ConfigMemento memento )
  {
    ArrayList<String>a = memento.getPriorScript();
    ArrayList<String>b = updatedScript;
    
    boolean same = ( a.size() == b.size() );
    
    // If same size then check individual lines
    int i = a.size();
    // Lines are compared from the last to the first and the loop stops at the first mismatch, e.g.
    // prior [a, b] against updated [a, c] fails at index 1; a null line throws
    // NullPointerException.
    while( i-- > 0 && same )
    {
      same = ( a.get(i).compareTo( b.get( i ) ) == 0 );      
    }
    
    return same;
  }

  /** For IUndoableOperation interface */
  public
  boolean canRedo()
  {
    if( state == UNDONE )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /** For IUndoableOperation interface */
  public
  IStatus execute( IProgressMonitor monitor, IAdaptable info )
      throws ExecutionException
  {
    IStatus status = Status.OK_STATUS;

    // Only an IDLE operation runs; anything else leaves state untouched and returns an ERROR
    // status.
    if( state == IDLE )
    {
      state = EXECUTED;

      // Save the updated script
      if( updatedScript.size() == 0 )
      {
        // Save the script lines
        ConfigScriptFile script = cm.getEditor().getConfigScriptFile();
        // Lines are captured only once; if updatedScript already holds lines, execute neither
        // refreshes the view nor reruns the script.
        List< String > lines = script.getLines();
        updatedScript.addAll( lines );
        // replace is false because the lines passed are already the script's own.
        updateModel( lines, false, true );

      }
    }
    else
    {
      status = new Status( IStatus.ERROR, "org.eclipse.rtsc.xdctools.model",
          IStatus.ERROR, "operation message", null );
    }

    return status;
  }

  /** For IUndoableOperation interface */
  public
  IStatus redo( IProgressMonitor monitor, IAdaptable info )
      throws ExecutionException
  {

    // Replace the script lines and update the view
    updateModel( updatedScript, true, true );
    // redo does not check the current state before replaying.
    state = REDONE;

    return Status.OK_STATUS;
  }

  /** For IUndoableOperation interface */
  public
  IStatus undo( IProgressMonitor monitor, IAdaptable info )
      throws ExecutionException
  {
    IStatus status = Status.OK_STATUS;

    // Replace the lines with what was there before.
    ConfigScriptFile script = cm.getEditor().getConfigScriptFile();
    ArrayList< String > prior = cm.getPriorScript();
    List< String > lines = script.getLines();

    // The list that getLines returns is emptied and refilled in place with the memento's prior
    // lines.
    lines.clear();
    lines.addAll( prior );
    updateModel( lines, false, true );
    state = UNDONE;
    return status;
  }

  /**
   * Convert the lines into a String
   * and hand it to the editor for viewing.
   *
   * @param lines the script lines
   * @param replace whether to replace the script's lines with these
   * @param runScriptFlag whether to run the script in the background
   */
  protected
  void updateModel( List< String > lines, boolean replace,
      boolean runScriptFlag )
  {
    // Update script attached to editor.
    ICfgSessionEditor editor = cm.getEditor();
    ConfigScriptFile script = editor.getConfigScriptFile();
    if( replace == true )
    {
      List< String > origLines = script.getLines();
      origLines.clear();
      // An empty list leaves the script with no lines.
      if( lines != null && lines.size() > 0 )
      {
        origLines.addAll( lines );
      }
    }
    // Each line gets a trailing newline, e.g. [x, y] becomes "x\ny\n".
    String newSource = "";
    for( int i = 0; i < lines.size(); i++ )
    {
      newSource += lines.get( i ) + "\n";
    }
    editor.updateSourceText( newSource );

    if( runScriptFlag == true )
    {
      script.runBackgroundScript();
    }
  }
  
  public void
  clean()
  {
    if( cm != null )
    {
      cm.clean();
    }
  }

  public
  void dispose()
  {
    // After dispose the recorded lines are gone, so a later redo would push no lines.
    clean();
    updatedScript.clear();
  }
}

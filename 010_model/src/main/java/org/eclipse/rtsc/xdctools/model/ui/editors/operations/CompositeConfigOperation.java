/*
 * Groups several ConfigOperation children under one undoable entry in the editor's history. A
 * child built while the memento's ccop points here adds itself through add(), which makes this
 * composite its parent, resets it to IDLE and disposes it. execute() only marks the composite
 * EXECUTED and has the history drop the children. undo() and redo() do not touch the script text;
 * they only pass UNDONE or REDONE state down to every child.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors.operations;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.ICompositeOperation;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class CompositeConfigOperation
    extends ConfigOperation
    implements ICompositeOperation
{
  /**
   * Children in insertion order; only ConfigOperation instances are ever stored.
   */
  ArrayList< ConfigOperation > ops = new ArrayList< ConfigOperation >();

  public
  CompositeConfigOperation( String label, int state, ConfigMemento cm )
  {
    super( label, state, cm );
  }

  protected
  void markUndone()
  {
    // Children are flagged before the composite itself; a child that is also a composite recurses
    // through its own override.
    for( int i = 0; i < ops.size(); i++ )
    {
      ConfigOperation cop = ops.get( i );

      cop.markUndone();
    }
    state = UNDONE;
  }

  protected
  void markRedone()
  {
    for( int i = 0; i < ops.size(); i++ )
    {
      ConfigOperation cop = ops.get( i );

      cop.markRedone();
    }
    state = REDONE;
  }

  /** For ICompositeOperation interface */
  public
  void add( IUndoableOperation operation )
  {
    // Operations that are not ConfigOperation are ignored without error.
    if( ( operation instanceof ConfigOperation ) == true )
    {
      // The child joins at state IDLE whatever state it was built with, so its canUndo and canRedo
      // report false until it is executed again.
      ops.add( ( ConfigOperation ) operation );
      ( ( ConfigOperation ) operation ).setParent( this );
      ( ( ConfigOperation ) operation ).state = ConfigOperation.IDLE;
      
      // Dispose the added operation
      operation.dispose();
      
      // Dirty the operation history
      cm.getEditor().getOperationHistory().operationChanged( operation );
    }
  }

  /** For ICompositeOperation interface */
  public
  void remove( IUndoableOperation operation )
  {
    if( ( operation instanceof ConfigOperation ) == true )
    {
      if( ops.remove( operation ) == true )
      {
        ( ( ConfigOperation ) operation ).setParent( null );
      }
    }
  }

  /** For ICompositeOperation interface */
  public
  IStatus execute( IProgressMonitor monitor, IAdaptable info ) throws ExecutionException
  {
    state = EXECUTED;

    // Remove the child operations from the history
    ConfigOperationHistory coh = (ConfigOperationHistory) cm.getEditor().getOperationHistory();
    // The cast assumes the editor's history is a ConfigOperationHistory; any other history type
    // throws ClassCastException here.
    coh.removeChildOperations(this);

    return Status.OK_STATUS;
  }

  /** For ICompositeOperation interface */
  public
  IStatus redo( IProgressMonitor monitor, IAdaptable info )
      throws ExecutionException
  {
    markRedone();
    state = REDONE;

    return Status.OK_STATUS;
  }

  /** For ICompositeOperation interface */
  public
  IStatus undo( IProgressMonitor monitor, IAdaptable info )
      throws ExecutionException
  {
    IStatus status = Status.OK_STATUS;
    
    // Only state changes here; unlike the inherited undo, no prior script is written back.
    markUndone();
    state = UNDONE;

    return status;
  }

  /**
   * For ICompositeOperation interface
   */
  public
  void dispose()
  {
    // The inherited dispose cleans the memento and clears this composite's recorded lines before
    // any child is disposed.
    super.dispose(); // clean me up
    if( ops != null )
    {
      for( int i = 0; i < ops.size(); i++ )
      {
        ConfigOperation op = ops.get( i );

        op.dispose();
      }
      // Clearing the list keeps a second dispose call from disposing the children again.
      ops.clear();
    }
  }
}

/*
 * Deletes the script node identified by the memento's moId, together with its parameter node if
 * one exists. It then records the resulting lines and refreshes the editor. add and remove only
 * maintain a list that execute never consults. Undo and redo come from ConfigOperation, which
 * restores the memento's prior lines or replays updatedScript.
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
import org.eclipse.rtsc.xdctools.model.ops.DeleteObj;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;

public class DeleteConfigOperation
    extends ConfigOperation
    implements ICompositeOperation
{
  /**
   * Held for the ICompositeOperation contract; no method here reads it.
   */
  ArrayList< IUndoableOperation > ops = new ArrayList< IUndoableOperation >();

  public
  DeleteConfigOperation( String label, int state, ConfigMemento cm )
  {
    super( label, state, cm );
  }

  public
  void add( IUndoableOperation operation )
  {
    ops.add( operation );
  }

  public
  void remove( IUndoableOperation operation )
  {
    ops.remove( operation );
  }

  public
  boolean canUndo()
  {
    // Unlike the base class, this performs no script comparison and changes no state.
    if( state != EXECUTED && state != REDONE )
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  public
  IStatus execute( IProgressMonitor monitor, IAdaptable info )
      throws ExecutionException
  {
    IStatus status = Status.OK_STATUS;

    // Any state other than IDLE falls to the error branch and nothing is deleted.
    if( state == IDLE )
    {
      state = EXECUTED;

      // Identify the MO in the XDC source and then delete it
      ConfigScriptFile xdcFile = cm.getEditor().getConfigScriptFile();
      IScriptNode node = xdcFile.getNode( xdcFile.getNodeId( cm.moId ) );
      // If no node matches, state is already EXECUTED and the status stays OK even though nothing
      // was deleted.
      if( node != null )
      {
        // The id is read before deletion because it is needed afterwards to find the parameter
        // node.
        String instName = node.getId();
        DeleteObj cmd = new DeleteObj( xdcFile, node );
        if( cmd.isOk() == true )
        {
          cmd.run();

          // Delete the parameter node if it exists
          ScriptNode n = xdcFile.getParam( instName );
          // The parameter node is optional, and a failed check on it is skipped without affecting
          // the status.
          if( n != null )
          {
            cmd = new DeleteObj( xdcFile, n );
            if( cmd.isOk() == true )
            {
              cmd.run();
            }
          }

          // Replace the lines here and cause the view to update
          updatedScript.clear();
          // Refreshing updatedScript lets redo replay the post-delete text, while undo restores
          // the memento's prior lines.
          updatedScript.addAll( xdcFile.getLines() );
          updateModel( updatedScript, false, true );
        }
        else
        {
          // On a failed check, state stays EXECUTED and the command's own message becomes the
          // error text.
          status = new Status( IStatus.ERROR,
              "org.eclipse.rtsc.xdctools.model", IStatus.ERROR,
              cmd.getMessage(), null );
        }
      }
    }
    else
    {
      status = new Status( IStatus.ERROR, "org.eclipse.rtsc.xdctools.model",
          IStatus.ERROR, "Delete Operation Failed, in wrong status", null );
    }

    return status;
  }
}

/*
 * Redo counterpart of UndoAction: it reuses the listener, enablement and error handling, and swaps
 * in the redo action id, the redo check and the redo call on the editor's undo context.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.rtsc.xdctools.model.ui.editors.ConfigEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Redoes the last undone configuration edit of the editor's undo context.
 */
public class RedoAction extends UndoAction {

    public RedoAction(ProgramConfigurationEditor editor, ResourceBundle bundle, String prefix, ConfigEditor configEditor) {
        super(editor, bundle, prefix, configEditor);
    }

    @Override
    protected String actionId() {
        // Called from UndoAction's constructor before this class is set up, so it must return a
        // constant and not read fields.
        return ITextEditorActionConstants.REDO;
    }

    @Override
    protected boolean can(IOperationHistory history) {
        return history.canRedo(editor.getUndoContext());
    }

    @Override
    protected void perform(IOperationHistory history) throws ExecutionException {
        history.redo(editor.getUndoContext(), null, null);
    }
}

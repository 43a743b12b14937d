/*
 * An undo action for the editor's undo context that listens to the operation history and updates
 * its enabled state on every history event. actionId, can and perform are the hooks that
 * RedoAction overrides. When a Source tab editor is given, the constructor registers the action
 * with it under its action id.
 */
package org.eclipse.rtsc.xdctools.model.ui.actions;

import java.util.ResourceBundle;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.rtsc.xdctools.model.ui.editors.ConfigEditor;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.ResourceAction;

/**
 * Undoes the last configuration edit of the editor's undo context (label, tooltip and image from
 * the resource bundle keys of the prefix); enabled while there is one. It is the Source tab's
 * undo action too.
 */
public class UndoAction extends ResourceAction implements IOperationHistoryListener, IUpdate {

    protected ProgramConfigurationEditor editor;

    public UndoAction(ProgramConfigurationEditor editor, ResourceBundle bundle, String prefix, ConfigEditor configEditor) {
        super(bundle, prefix);
        this.editor = editor;
        editor.getOperationHistory().addOperationHistoryListener(this);
        if (configEditor != null) {
            configEditor.setAction(actionId(), this);
        }
        // Sets the initial enabled state, since no history event may arrive before the menu is
        // shown.
        update();
    }

    protected String actionId() {
        return ITextEditorActionConstants.UNDO;
    }

    protected boolean can(IOperationHistory history) {
        return history.canUndo(editor.getUndoContext());
    }

    protected void perform(IOperationHistory history) throws ExecutionException {
        history.undo(editor.getUndoContext(), null, null);
    }

    @Override
    public void run() {
        try {
            perform(editor.getOperationHistory());
        } catch (ExecutionException e) {
            // A failing undo is logged rather than thrown to the caller.
            XDCLogger.LogException(e);
        }
    }

    public void update() {
        setEnabled(can(editor.getOperationHistory()));
    }

    public void historyNotification(OperationHistoryEvent event) {
        update();
    }

    /**
     * Removes the listener added in the constructor; without this call the history keeps a
     * reference to this action and keeps notifying it.
     */
    public void dispose() {
        editor.getOperationHistory().removeOperationHistoryListener(this);
    }
}

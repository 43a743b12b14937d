package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the status of a configuration edit that failed (an operation of the editor's history
 * whose execute, undo or redo did not end OK).
 */
public class UserOperationErrorReporter implements IOperationHistoryListener {

    private Shell shell;

    public UserOperationErrorReporter(Shell shell) {
        this.shell = shell;
    }

    public void historyNotification(OperationHistoryEvent event) {
        if (event.getEventType() == OperationHistoryEvent.OPERATION_NOT_OK && event.getStatus() != null
                && event.getStatus().getSeverity() == org.eclipse.core.runtime.IStatus.ERROR
                && shell != null && !shell.isDisposed()) {
            ErrorDialog.openError(shell, event.getOperation().getLabel(), null, event.getStatus());
        }
    }
}

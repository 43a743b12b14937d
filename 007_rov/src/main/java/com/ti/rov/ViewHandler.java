/*
 * Handles a command by opening another instance of the ROV view in the active window's page. Each
 * execution passes a new secondary id, so the workbench opens a separate view instead of reusing
 * an existing one.
 */
package com.ti.rov;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

public class ViewHandler extends AbstractHandler
{
    /**
     * Incremented on every execute, so the first call uses "0" and the next uses "1"; the count is
     * kept per handler instance.
     */
    int secondaryId = 0;

    public ViewHandler()
    {
    }
    
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
        try {
            window.getActivePage().showView(View.ID, Integer.toString(secondaryId++), IWorkbenchPage.VIEW_ACTIVATE);
        }
        catch (PartInitException e) {
            // A failed showView is only printed, and execute still returns null.
            e.printStackTrace();
        }
        
        return null;
    }
}

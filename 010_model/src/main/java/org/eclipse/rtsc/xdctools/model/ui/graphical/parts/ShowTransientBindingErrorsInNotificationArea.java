/*
 * Keeps a notification area in step with a binding error manager, showing a message and link for
 * the first error with a "Fix" action that reverts it. The constructor sets the icon and action,
 * shows the manager's current state once, and then registers for later changes. dispose must be
 * called to unregister the listener from the manager.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BindingErrorManager;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.NotificationArea;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

public class ShowTransientBindingErrorsInNotificationArea
    implements BindingErrorManager.IChangedListener
{
    private BindingErrorManager bindingErrorManager;
    private NotificationArea notificationArea;

    public ShowTransientBindingErrorsInNotificationArea(BindingErrorManager bindingErrorManager, NotificationArea notificationArea)
    {
        this.bindingErrorManager = bindingErrorManager;
        this.notificationArea = notificationArea;

        this.notificationArea.setIcon("icons/elcl32/error.gif"); //$NON-NLS-1$
        this.notificationArea.addAction("Fix", "Fix problem by reverting to previous value.", new SelectionListener() { //$NON-NLS-1$ //$NON-NLS-2$

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
            public void widgetSelected(SelectionEvent e) {
                // Revert is delegated to the manager, which then notifies onChanged with the new
                // error state.
                ShowTransientBindingErrorsInNotificationArea.this.bindingErrorManager.revertError();
            }
        });

        // Called before registering so the area reflects errors that existed before this object
        // was created.
        this.onChanged(this.bindingErrorManager);
        this.bindingErrorManager.addChangedListener(this);
    }
    
    /**
     * Builds the message from error 0 only. With 3 errors, the first on "Foo" with message "bad",
     * it reads "3 Errors: <a>Foo</a> bad". With no errors the message is null.
     */
    public void onChanged(BindingErrorManager manager)
    {
        String msg = null;
        int errorCount = manager.getErrorCount();
        if (errorCount > 0) {
            ModelObject mo = manager.getModelUnit(0);
            // A missing model unit leaves the link text empty but still shows the count and
            // message.
            String moName = mo != null ? mo.getDisplayName() : ""; //$NON-NLS-1$
    
            if (errorCount > 1) {
                msg = errorCount + " Errors: <a>" + moName + "</a> " + manager.getErrorMessage(0); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else {
                msg = "1 Error: <a>" + moName + "</a> " + manager.getErrorMessage(0); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }

        this.notificationArea.setMessage(msg);
    }

    public void dispose()
    {
        this.bindingErrorManager.removeChangedListener(this); 
    }
}

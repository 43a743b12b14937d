package org.eclipse.rtsc.xdctools.model.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.TabularDataPage;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a renamed map entry under its new name in a table page (the script is changed by the
 * editor's script bridge).
 */
public class RenameMapElementAction extends Action {

    private TabularDataPage page;
    private PropertyChangeEvent event;

    public RenameMapElementAction(TabularDataPage page) {
        super("Rename");
        this.page = page;
    }

    public void setEvent(PropertyChangeEvent event) {
        this.event = event;
    }

    @Override
    public void run() {
        final Object entry = event == null ? null : event.getSource();
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (entry != null && page.getTreeViewer() != null && !page.getTreeViewer().getControl().isDisposed()) {
                    page.getTreeViewer().refresh(entry);
                }
            }
        });
    }
}

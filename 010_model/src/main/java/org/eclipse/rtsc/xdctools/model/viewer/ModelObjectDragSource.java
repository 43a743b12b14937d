package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Lets the selected modules of a tree viewer be dragged (as {@link ModelObjectTransfer} data)
 * onto an editor, which then uses them.
 */
public class ModelObjectDragSource extends DragSourceAdapter {

    private IModelObjectTreeViewerAdapter viewer;

    public ModelObjectDragSource(IModelObjectTreeViewerAdapter viewer) {
        this.viewer = viewer;
        viewer.getViewer().addDragSupport(DND.DROP_COPY, new Transfer[] { ModelObjectTransfer.getInstance() }, this);
    }

    @Override
    public void dragStart(DragSourceEvent event) {
        ModelObject[] sel = viewer.getSelectedObjects();
        event.doit = sel.length > 0;
        for (ModelObject mo : sel) {
            event.doit &= mo.isModule();
        }
    }

    @Override
    public void dragSetData(DragSourceEvent event) {
        event.data = viewer.getSelectedObjects();
    }
}

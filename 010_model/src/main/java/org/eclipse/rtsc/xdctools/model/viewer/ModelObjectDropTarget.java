/*
 * Registers itself on a tree viewer as a copy drop target for ModelObjectTransfer data and passes
 * the names that arrive to the editor's useModules.
 */
package org.eclipse.rtsc.xdctools.model.viewer;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * Takes modules dropped on a tree viewer (their qualified names, from
 * {@link ModelObjectTransfer}) and has the editor use them.
 */
public class ModelObjectDropTarget extends DropTargetAdapter {

    private ProgramConfigurationEditor editor;

    public ModelObjectDropTarget(TreeViewer viewer, ProgramConfigurationEditor editor) {
        this.editor = editor;
        viewer.addDropSupport(DND.DROP_COPY | DND.DROP_DEFAULT, new Transfer[] { ModelObjectTransfer.getInstance() }, this);
    }

    @Override
    public void dragEnter(DropTargetEvent event) {
        // Without an editor the drag shows no drop. With an editor, every drag that enters is
        // offered as a copy.
        event.detail = editor == null ? DND.DROP_NONE : DND.DROP_COPY;
    }

    @Override
    public void drop(DropTargetEvent event) {
        // Only a String array reaches the editor. Other data, or a drop with no editor, is
        // ignored.
        if (editor != null && event.data instanceof String[]) {
            editor.useModules(event.data);
        }
    }
}

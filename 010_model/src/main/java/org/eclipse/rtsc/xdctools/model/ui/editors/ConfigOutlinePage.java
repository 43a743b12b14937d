package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewLabelProvider;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewerContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

/**
 * The outline of a configuration editor: the modules and instances of the configuration; a
 * selection selects the object in the editor. It follows the model's new roots.
 */
public class ConfigOutlinePage extends ContentOutlinePage implements IPropertyChangeListener {

    private ProgramConfigurationEditor editor;

    public ConfigOutlinePage(ProgramConfigurationEditor editor) {
        this.editor = editor;
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);
        TreeViewer viewer = getTreeViewer();
        viewer.setContentProvider(new ModelObjectViewerContentProvider());
        viewer.setLabelProvider(new ModelObjectViewLabelProvider());
        show(viewer);
        editor.getModel().addPropertyChangeListener(this);
    }

    /** Shows the model's root; the content provider releases the root it had (and its owner), so the editor owns it again. */
    private void show(TreeViewer viewer) {
        ModelObjectRoot root = editor.getModel().getRoot();
        viewer.setInput(root);
        if (root != null) {
            root.setOwner(editor);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        super.selectionChanged(event);
        Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (o instanceof ModelObject) {
            editor.setSelection((ModelObject) o, true);
        }
    }

    /** A new root of the model (or the end of a validation) refreshes the tree. */
    public void propertyChange(PropertyChangeEvent event) {
        if ("root".equals(event.getProperty()) || "VALIDATE_END".equals(event.getProperty())) {
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    TreeViewer viewer = getTreeViewer();
                    if (viewer != null && !viewer.getControl().isDisposed()) {
                        show(viewer);
                    }
                }
            });
        }
    }

    @Override
    public void dispose() {
        if (editor.getModel() != null) {
            editor.getModel().removePropertyChangeListener(this);
        }
        editor.onOutlinePageDisposed(this);
        super.dispose();
    }
}

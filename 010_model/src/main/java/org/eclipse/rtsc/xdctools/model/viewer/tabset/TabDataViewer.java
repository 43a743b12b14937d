/*
 * Builds a four-column SWT tree, wraps it in a ModelObjectTreeViewer, and shows the properties of
 * the object passed to inputChanged. Every column gets its text and image from one
 * TabDataDetailsLabelProvider, chosen by column index. Only the name and value columns can edit,
 * and only after inputChanged passes readOnly false. Value edits go through the first property
 * descriptor of the row's type, and name edits apply only to entries of a map. At most one cell
 * editor is kept: newEditor disposes the one before, and dispose releases it, the labels and the
 * tree.
 */
package org.eclipse.rtsc.xdctools.model.viewer.tabset;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.rtsc.xdctools.model.elements.ModelElement;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectDropTarget;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectSorter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * The property table of a model object: one row per property (name, value, type, description,
 * see {@link TabDataDetailsLabelProvider}). A value is edited in place with the editor of the
 * property's descriptor and set on the model object; a map entry is renamed in its name cell.
 */
public class TabDataViewer {

    /**
     * COLUMNS and WIDTHS are read together by index, so both must keep the same length and order.
     * Column 0 gets name editing and column 1 value editing.
     */
    static final String[] COLUMNS = { "Name", "Value", "Type", "Description" };
    static final int[] WIDTHS = { 180, 160, 120, 300 };

    private ProgramConfigurationEditor editor;
    private ModelObjectTreeViewer viewer;
    private TabDataDetailsLabelProvider labels = new TabDataDetailsLabelProvider();
    /**
     * Editing stays off until inputChanged is called with readOnly false.
     */
    private boolean readOnly = true;
    private CellEditor cellEditor;

    public TabDataViewer(Composite parent, IManagedForm form, ProgramConfigurationEditor editor) {
        this.editor = editor;
        // SINGLE selection and FULL_SELECTION make a click pick one whole row.
        Tree tree = new Tree(parent, SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        if (form != null) {
            // Only a form gets its toolkit look; without one the tree keeps the plain SWT style.
            form.getToolkit().adapt(tree, true, false);
        }
        tree.setHeaderVisible(true);
        tree.setLinesVisible(true);
        viewer = new ModelObjectTreeViewer(tree);
        viewer.setModelObjectFactory(editor.getModelObjectFactory());
        labels.setViewer(viewer);
        // A single provider serves all four columns, because the column index of each cell picks
        // the text and image.
        CellLabelProvider cells = new CellLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                cell.setText(labels.getColumnText(cell.getElement(), cell.getColumnIndex()));
                cell.setImage(labels.getColumnImage(cell.getElement(), cell.getColumnIndex()));
            }
        };
        for (int i = 0; i < COLUMNS.length; i++) {
            TreeViewerColumn c = new TreeViewerColumn(viewer, SWT.LEFT);
            c.getColumn().setText(COLUMNS[i]);
            c.getColumn().setWidth(WIDTHS[i]);
            c.setLabelProvider(cells);
            if (i == 0) {
                c.setEditingSupport(new NameEditing());
            } else if (i == 1) {
                c.setEditingSupport(new ValueEditing());
            }
        }
    }

    /** The descriptor of a row's value, from its type (null when the row has none). */
    static IPropertyDescriptor descriptor(Object element) {
        // A row that is not a ModelObject, or that has no type attributes, has no descriptor, so
        // it cannot be value-edited.
        if (!(element instanceof ModelObject) || ((ModelObject) element).getTypeAttrs() == null) {
            return null;
        }
        IPropertyDescriptor[] d = ((ModelObject) element).getTypeAttrs().getPropertyDescriptors();
        // Only the first descriptor is used. An empty or null array gives null.
        return d == null || d.length == 0 ? null : d[0];
    }

    /**
     * Disposes the editor made for the previous edit before keeping the new one, so at most one
     * created editor is held.
     */
    private CellEditor newEditor(CellEditor e) {
        if (cellEditor != null) {
            cellEditor.dispose();
        }
        cellEditor = e;
        return e;
    }

    private class ValueEditing extends EditingSupport {

        ValueEditing() {
            super(viewer);
        }

        @Override
        protected boolean canEdit(Object element) {
            return !readOnly && descriptor(element) != null;
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            // canEdit already returned true, so descriptor(element) is not null here.
            return newEditor(descriptor(element).createPropertyEditor(viewer.getTree()));
        }

        @Override
        protected Object getValue(Object element) {
            // The value is looked up on the model object by the descriptor's id.
            return ((ModelObject) element).getPropertyValue(descriptor(element).getId());
        }

        @Override
        protected void setValue(Object element, Object value) {
            ModelObject mo = (ModelObject) element;
            Object id = descriptor(element).getId();
            Object old = mo.getPropertyValue(id);
            // A null value, or one equal to the old value, is not written and does not refresh the
            // row.
            if (value != null && !value.equals(old)) {
                mo.setPropertyValue(id, value);
                viewer.update(element, null);
            }
        }
    }

    /** Renames entries of maps. */
    private class NameEditing extends EditingSupport {

        NameEditing() {
            super(viewer);
        }

        @Override
        protected boolean canEdit(Object element) {
            // A row is renamable only when its parent's type is a map, e.g. the entry "b" of
            // points. Other rows keep their names.
            return !readOnly && element instanceof ModelElement && ((ModelElement) element).getParent() != null
                    && ((ModelElement) element).getParent().getTypeAttrs() != null
                    && ((ModelElement) element).getParent().getTypeAttrs().isMap();
        }

        @Override
        protected CellEditor getCellEditor(Object element) {
            return newEditor(new TextCellEditor(viewer.getTree()));
        }

        @Override
        protected Object getValue(Object element) {
            // The cast is safe because canEdit only allowed ModelElement rows; these are treated
            // as ModelObject here.
            return ((ModelObject) element).getName();
        }

        @Override
        protected void setValue(Object element, Object value) {
            ModelObject mo = (ModelObject) element;
            String old = mo.getName();
            // Empty or unchanged names are dropped.
            if (value instanceof String && ((String) value).length() > 0 && !value.equals(old)) {
                mo.setName((String) value);
                // The editor is registered as a listener before the ATTR_NAME event is sent, so
                // the editor hears of this rename.
                mo.registerChangeListener(editor);
                mo.notifyChangeListeners(new PropertyChangeEvent(mo, ModelObject.ATTR_NAME, old, value));
                viewer.update(element, null);
            }
        }
    }

    public ModelObjectTreeViewer getTreeViewer() {
        return viewer;
    }

    /** Lets modules be dropped on the table (the editor uses them). */
    public void setDropTarget(boolean drop) {
        if (drop) {
            // Nothing keeps the drop target: its constructor adds the drop support to the viewer.
            // Passing false adds nothing.
            new ModelObjectDropTarget(viewer, editor);
        }
    }

    /** Column widths saved with the page ("width0".."width3"); none without a memento. */
    public void restoreState(IMemento memento) {
        if (memento == null) {
            return;
        }
        TreeColumn[] cols = viewer.getTree().getColumns();
        for (int i = 0; i < cols.length; i++) {
            // Keys are "width" plus the column index, e.g. width1 = 200 sets the Value column to
            // 200. A missing key keeps the width from WIDTHS.
            Integer w = memento.getInteger("width" + i);
            if (w != null) {
                cols[i].setWidth(w);
            }
        }
    }

    public void setSorter(ModelObjectSorter sorter) {
        viewer.setComparator(sorter);
    }

    public void refresh() {
        viewer.refresh();
    }

    /** Shows the properties of an object; readOnly stops editing. */
    public void inputChanged(ModelObject object, ProgramConfigurationEditor editor, boolean readOnly) {
        // The editor given here replaces the one from the constructor, so later renames notify
        // this editor.
        this.editor = editor;
        this.readOnly = readOnly;
        viewer.setInput(object);
    }

    /** Marks the rows that have problems (from the Source tab's annotations). */
    public void modelChanged(IAnnotationModel annotationModel) {
        if (annotationModel != null) {
            // With no annotation model the rows keep their current marks.
            ModelObjectTreeViewer.highlightTreeNodes(annotationModel, viewer);
        }
    }

    public void clearViewers() {
        viewer.setInput(null);
    }

    public void dispose() {
        if (cellEditor != null) {
            cellEditor.dispose();
            cellEditor = null;
        }
        labels.dispose();
        // The tree may already be disposed along with its parent, so it is disposed only once.
        if (!viewer.getTree().isDisposed()) {
            viewer.getTree().dispose();
        }
    }
}

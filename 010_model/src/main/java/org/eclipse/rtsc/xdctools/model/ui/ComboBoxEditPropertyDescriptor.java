/*
 * Describes a property that is edited through one ComboBoxEditCellEditor, created on first use and
 * then reused. A listener is stored in advance through addListener and attached whenever the
 * editor is requested. getItems reads the editor's current items back into values. dispose
 * releases the editor so a later request builds a new one.
 */
package org.eclipse.rtsc.xdctools.model.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxLabelProvider;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class ComboBoxEditPropertyDescriptor extends PropertyDescriptor {
    private String[] values;
    private ComboBoxEditCellEditor ceditor = null;
    private ICellEditorListener parentOwner = null;
    
    public ComboBoxEditPropertyDescriptor(Object id, String displayName,
            String[] values) {
        super(id, displayName);
        this.values = values;
    }

    @Override
    public CellEditor createPropertyEditor(Composite parent) {
        
        // the cell editor is created once and reused
        if(ceditor == null) {
            ceditor = new ComboBoxEditCellEditor(parent, values, 4);

            if (getValidator() != null) {
                ceditor.setValidator(getValidator());
            }
        }
        if(parent != null) {
            // The stored listener is attached on every request with a non-null parent, so
            // addListener has to be called before the editor is requested.
            ceditor.addListener(parentOwner);
        }
        
        return ceditor;
    }

    @Override
    public ILabelProvider getLabelProvider() {
        if (isLabelProviderSet()) {
            return super.getLabelProvider();
        } else {
            return new ComboBoxLabelProvider(values);
        }
    }
    
    public String[] getItems() {
        // Needs the editor to exist, so createPropertyEditor must have run; values is replaced
        // only when the item counts differ, for example 3 stored against 4 in the editor.
        if(values.length != ceditor.getItems().length) {
            values = ceditor.getItems();
        }
        return values;
    }

    public void addListener(ICellEditorListener parentOwner) {
        this.parentOwner = parentOwner;
    }
    
    public void dispose() {
        if(ceditor != null) {
            if(!ceditor.isDisposed()) {
                ceditor.dispose();
            }
            // Clearing the field makes isDisposed return true and lets the next
            // createPropertyEditor call build a fresh editor.
            ceditor = null;
        }
    }

    public boolean isDisposed() {
        if(ceditor == null) {
            return true;
        }
        else {
            return ceditor.isDisposed();
        }
    }
}

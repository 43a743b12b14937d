/*
 * Adapts an SWT List to the list bindings: the parent class supplies the item and selection logic,
 * and this class only reads and writes the widget's items and selected index. The widget's
 * selection events go to this object.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.internal.adapters.ListBindingsAdapter;

import org.eclipse.swt.events.SelectionListener;

import org.eclipse.swt.widgets.List;

/**
 * A list box bound to a list of items and the chosen one.
 */
public class ModelListBox extends AbstractModelList<List, ListBindingsAdapter> implements SelectionListener {

	public ModelListBox(List list, IModelContext context, String guid) {
		super(list, new ListBindingsAdapter(context, guid));
		list.addSelectionListener(this);
	}

	@Override
	protected void setListItems(String[] items) {
		getControl().setItems(items);
	}

	@Override
	protected String[] getListItems() {
		return getControl().getItems();
	}

	/**
	 * Any negative index, such as -1 for no choice, clears the selection rather than being passed
	 * to select.
	 */
	@Override
	protected void setSelection(int index) {
		if (index < 0) {
			getControl().deselectAll();
		} else {
			getControl().select(index);
		}
	}

	/**
	 * SWT returns -1 here when nothing is selected, which setSelection maps back to a cleared
	 * list.
	 */
	@Override
	protected int getSelection() {
		return getControl().getSelectionIndex();
	}
}

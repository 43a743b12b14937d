package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.internal.adapters.ListBindingsAdapter;

import org.eclipse.swt.events.SelectionListener;

import org.eclipse.swt.widgets.Combo;

/**
 * A drop list bound to a list of items and the chosen one.
 */
public class ModelDropList extends AbstractModelList<Combo, ListBindingsAdapter> implements SelectionListener {

	private final boolean mayGrow;

	/**
	 * @param mayGrow true if the list may grow to the right to fit longer items
	 */
	public ModelDropList(Combo combo, IModelContext context, String guid, boolean mayGrow) {
		super(combo, new ListBindingsAdapter(context, guid));
		this.mayGrow = mayGrow;
		combo.addSelectionListener(this);
	}

	@Override
	protected void setListItems(String[] items) {
		getControl().setItems(items);
		if (mayGrow) {
			reflow();
		}
	}

	@Override
	protected String[] getListItems() {
		return getControl().getItems();
	}

	@Override
	protected void setSelection(int index) {
		if (index < 0) {
			getControl().deselectAll();
		} else {
			getControl().select(index);
		}
	}

	@Override
	protected int getSelection() {
		return getControl().getSelectionIndex();
	}
}

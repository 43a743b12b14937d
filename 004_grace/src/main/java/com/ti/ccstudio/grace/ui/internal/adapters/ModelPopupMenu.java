/*
 * Adapts a PopupMenuList to the list bindings, reading and writing its items, selected index and
 * button text. Unlike the list box and drop list, it also maps the inherited label onto the
 * widget's text, and it hands every index, negative ones included, straight to the widget.
 */
package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.internal.adapters.ListBindingsAdapter;

import org.eclipse.swt.events.SelectionListener;
import com.ti.ccstudio.grace.ui.widgets.PopupMenuList;

/**
 * A popup menu button bound to a list of items, the chosen one and a label.
 */
public class ModelPopupMenu extends AbstractModelList<PopupMenuList, ListBindingsAdapter> implements SelectionListener {

	public ModelPopupMenu(PopupMenuList menu, IModelContext context, String guid) {
		super(menu, new ListBindingsAdapter(context, guid));
		menu.addSelectionListener(this);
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
	 * The index goes through unchanged, so the meaning of a negative value is left to
	 * PopupMenuList.
	 */
	@Override
	protected void setSelection(int index) {
		getControl().setSelection(index);
	}

	@Override
	protected int getSelection() {
		return getControl().getSelectionIndex();
	}

	/**
	 * The label is the menu button's own text, so label bindings change what the button shows.
	 */
	@Override
	protected String getLabel() {
		return getControl().getText();
	}

	@Override
	protected void setLabel(String label) {
		getControl().setText(label);
	}
}

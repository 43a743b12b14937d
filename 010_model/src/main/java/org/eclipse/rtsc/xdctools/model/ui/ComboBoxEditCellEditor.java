/*
 * A JFace cell editor around an editable CCombo whose value is always the combo's text; an Integer
 * value given to it selects the item at that index. Picking an item or typing marks it dirty,
 * Enter applies and closes it, and Escape cancels.
 */
package org.eclipse.rtsc.xdctools.model.ui;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A cell editor with an editable combo box: a value is picked from the items or typed in; the
 * value is the text.
 */
public class ComboBoxEditCellEditor extends CellEditor {

	private String[] items;
	private CCombo combo;

	public ComboBoxEditCellEditor(Composite parent, String[] items, int style) {
		super(parent, style);
		// The CellEditor constructor has already built the combo through createControl, so this
		// fills it; a null list becomes empty.
		setItems(items);
	}

	public String[] getItems() {
		return items;
	}

	public void setItems(String[] items) {
		this.items = (items == null) ? new String[0] : items;
		if (combo != null && !combo.isDisposed()) {
			combo.setItems(this.items);
		}
	}

	public boolean isDisposed() {
		return combo == null || combo.isDisposed();
	}

	@Override
	protected Control createControl(Composite parent) {
		combo = new CCombo(parent, getStyle());
		combo.setFont(parent.getFont());
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				applyEditorValueAndDeactivate();
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				markDirty();
			}
		});
		combo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.ESC) {
					fireCancelEditor();
				} else {
					markDirty();
				}
			}
		});
		return combo;
	}

	private void applyEditorValueAndDeactivate() {
		Object value = doGetValue();
		// Validity is set before the apply event fires, so listeners see the checked state, and
		// the editor deactivates only afterwards.
		boolean valid = isCorrect(value);
		setValueValid(valid);
		fireApplyEditorValue();
		deactivate();
	}

	@Override
	protected Object doGetValue() {
		return combo.getText();
	}

	@Override
	protected void doSetFocus() {
		combo.setFocus();
	}

	@Override
	protected void doSetValue(Object value) {
		if (value instanceof Integer) {
			int i = ((Integer) value).intValue();
			// An index inside the items shows that item, e.g. 1 with items {"a", "b"} shows "b"; a
			// negative or too large index clears the text.
			combo.setText(i >= 0 && i < items.length ? items[i] : "");
		} else {
			combo.setText(value == null ? "" : value.toString());
		}
	}
}

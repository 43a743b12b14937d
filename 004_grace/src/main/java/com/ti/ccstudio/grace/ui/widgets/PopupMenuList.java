/*
 * A bordered canvas that paints a label followed by the chosen item and, on any mouse press, pops
 * up a radio menu of the items just below itself. Picking a different item stores its index,
 * repaints and sends an untyped Selection event, which addSelectionListener subscribers get
 * through a typed wrapper. A fresh menu is built on each press and disposed once hidden.
 */
package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TypedListener;

/**
 * A button showing a label and the chosen item; clicking it pops up the list of
 * items to choose from.
 */
public class PopupMenuList extends AbstractRotatableCanvas {

	private String[] items = new String[0];
	/**
	 * Any index outside the items, -1 included, paints as the label alone.
	 */
	private int selection = -1;
	private String label = "";

	public PopupMenuList(Composite parent, int style) {
		super(parent, style | SWT.BORDER);
		addListener(SWT.MouseDown, e -> showMenu());
	}

	private void showMenu() {
		Menu menu = new Menu(this);
		for (int i = 0; i < items.length; i++) {
			final int index = i;
			MenuItem item = new MenuItem(menu, SWT.RADIO);
			item.setText(items[i]);
			item.setSelection(i == selection);
			item.addListener(SWT.Selection, e -> {
				// Picking the item already chosen sends no event.
				if (index != selection) {
					setSelection(index);
					notifyListeners(SWT.Selection, new Event());
				}
			});
		}
		// Disposal is queued to run after the current event dispatch rather than inside the Hide
		// listener; the check covers a menu already disposed by then.
		menu.addListener(SWT.Hide, e -> getDisplay().asyncExec(() -> {
			if (!menu.isDisposed()) {
				menu.dispose();
			}
		}));
		Point p = toDisplay(0, getSize().y);
		menu.setLocation(p);
		menu.setVisible(true);
	}

	@Override
	protected void paint(GC gc, int width, int height) {
		// E.g. label "Clock: " with items {"ACLK", "SMCLK"} and selection 1 draws "Clock: SMCLK";
		// selection -1 draws "Clock: ".
		String text = label + (selection >= 0 && selection < items.length ? items[selection] : "");
		Point extent = gc.textExtent(text);
		// Centred vertically with a 2 px left inset; max keeps y at 0 when the canvas is shorter
		// than the text.
		gc.drawText(text, 2, Math.max(0, (height - extent.y) / 2), true);
	}

	public void addSelectionListener(SelectionListener listener) {
		addListener(SWT.Selection, new TypedListener(listener));
	}

	public void setItems(String[] items) {
		this.items = items == null ? new String[0] : items;
		redraw();
	}

	public String[] getItems() {
		return items;
	}

	public void setSelection(int index) {
		selection = index;
		redraw();
	}

	public int getSelectionIndex() {
		return selection;
	}

	public void setText(String label) {
		this.label = label == null ? "" : label;
		redraw();
	}

	public String getText() {
		return label;
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		int width = gc.textExtent(label).x;
		for (String item : items) {
			// Width fits the widest label plus item, so the preferred size does not change with
			// the selection.
			width = Math.max(width, gc.textExtent(label + item).x);
		}
		int height = gc.getFontMetrics().getHeight();
		gc.dispose();
		return new Point(wHint == SWT.DEFAULT ? width + 8 : wHint, hHint == SWT.DEFAULT ? height + 6 : hHint);
	}
}

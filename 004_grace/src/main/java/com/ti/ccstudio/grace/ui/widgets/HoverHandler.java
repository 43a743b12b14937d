package com.ti.ccstudio.grace.ui.widgets;

import java.util.HashMap;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Shows hover help for the controls of a shell: the tooltip set for a control,
 * or for a tree the hover text of the item under the mouse (its data being an
 * {@link IHoverTextHandler}).
 */
public class HoverHandler {

	private final HashMap<Control, String> texts = new HashMap<Control, String>();

	public HoverHandler(Shell shell) {
	}

	public void activateHoverHelp(Control control) {
		if (control instanceof Tree) {
			Tree tree = (Tree) control;
			tree.addListener(org.eclipse.swt.SWT.MouseHover, e -> {
				Widget item = tree.getItem(new org.eclipse.swt.graphics.Point(e.x, e.y));
				Object data = item instanceof Item ? item.getData() : null;
				tree.setToolTipText(data instanceof IHoverTextHandler ? ((IHoverTextHandler) data).getHoverText()
						: texts.get(tree));
			});
		}
	}

	public String getToolTipText(Control control) {
		return texts.get(control);
	}

	public void setToolTipText(Control control, String text) {
		texts.put(control, text);
		if (!control.isDisposed()) {
			control.setToolTipText(text);
		}
	}

	public void dispose() {
		texts.clear();
	}
}

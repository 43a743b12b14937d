/*
 * Static factory for underlined hyperlinks with no background style and a null background colour,
 * so the parent's background shows through; the text starts empty.
 */
package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

/**
 * Hyperlinks that let their parent's background show through.
 */
public class TransparentHyperlink {

	private TransparentHyperlink() {
	}

	public static Hyperlink createHyperLink(Composite parent, int style) {
		Hyperlink link = new Hyperlink(parent, style | SWT.NO_BACKGROUND);
		link.setBackground(null);
		link.setText("");
		link.setUnderlined(true);
		return link;
	}
}

package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

/**
 * The book of a viewer's pages, adapted to the form toolkit.
 */
public class PageBook extends ScrolledPageBook {

	public PageBook(Composite parent, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		toolkit.adapt(this);
	}

	/** Takes no focus into a page that is already disposed (while the book itself is disposed). */
	@Override
	public boolean setFocus() {
		Control page = getCurrentPage();
		return page != null && page.isDisposed() ? false : super.setFocus();
	}
}

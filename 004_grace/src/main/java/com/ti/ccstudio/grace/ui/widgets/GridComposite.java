package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A composite laid out by a {@link GridWrapLayout}.
 */
public class GridComposite extends Composite {

	public GridComposite(Composite parent, int style) {
		super(parent, style);
		setLayout(new GridWrapLayout());
	}

	/** @return a new grid composite adapted to the toolkit's colours */
	public static Composite createComposite(FormToolkit toolkit, Composite parent, int style) {
		GridComposite composite = new GridComposite(parent, style);
		if (toolkit != null) {
			toolkit.adapt(composite);
		}
		return composite;
	}
}

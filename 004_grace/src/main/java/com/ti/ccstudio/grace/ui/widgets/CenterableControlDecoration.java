package com.ti.ccstudio.grace.ui.widgets;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The error or warning decoration of a control, drawn in the given composite.
 */
public class CenterableControlDecoration extends ControlDecoration {

	public CenterableControlDecoration(Control control, int position, Composite composite) {
		super(control, position | org.eclipse.swt.SWT.CENTER, composite);
	}
}

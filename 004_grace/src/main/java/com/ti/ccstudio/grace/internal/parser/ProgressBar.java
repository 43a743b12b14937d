/*
 * Builds the SWT widget of a progress bar control; the factory makes one per element.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;

/** A progress bar showing an integer value. */
class ProgressBar extends AbstractRangeVariable {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected Control createWidget(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		// The box's shape picks the orientation: taller than wide gives a vertical bar, and a
		// square or wider box, e.g. 100 by 20, gives a horizontal one.
		org.eclipse.swt.widgets.ProgressBar bar = new org.eclipse.swt.widgets.ProgressBar(parent.getParent(), pos.height > pos.width ? SWT.VERTICAL : SWT.HORIZONTAL);
		wfContext.getToolkit().adapt(bar, false, false);
		return bar;
	}

	private static class Factory extends AbstractRangeVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new ProgressBar();
		}
	}
}

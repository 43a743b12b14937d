/*
 * Builds a gauge as an SWT ProgressBar on the range value. Its orientation is chosen from the
 * control's position size.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ProgressBar;

/** A gauge showing an integer value. */
class Gauge extends AbstractRangeVariable {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected Control createWidget(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		// The bar is vertical only when taller than wide. For example, width 20 and height 100
		// give VERTICAL, while equal sizes give HORIZONTAL.
		ProgressBar bar = new ProgressBar(parent.getParent(), pos.height > pos.width ? SWT.VERTICAL : SWT.HORIZONTAL);
		// Adapted to the toolkit with both flags false, unlike Knob, which passes true, true.
		wfContext.getToolkit().adapt(bar, false, false);
		return bar;
	}

	private static class Factory extends AbstractRangeVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Gauge();
		}
	}
}

/*
 * Builds the SWT Scale of a slider control; the factory makes one per element. A box taller than
 * wide, e.g. 20 by 150, gives a vertical slider, and any other box gives a horizontal one.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Scale;

/** A slider to set an integer value. */
class Slider extends AbstractRangeVariable {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected Control createWidget(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		Scale scale = new Scale(parent.getParent(), pos.height > pos.width ? SWT.VERTICAL : SWT.HORIZONTAL);
		wfContext.getToolkit().adapt(scale, true, true);
		return scale;
	}

	private static class Factory extends AbstractRangeVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Slider();
		}
	}
}

/*
 * Makes a check box control use the SWT toggle style instead, and reports ToggleButton as its Dojo
 * widget name; the factory makes one per element.
 */
package com.ti.ccstudio.grace.internal.parser;

import org.eclipse.swt.SWT;

/** A toggle button bound to a boolean value. */
class ToggleButton extends CheckBox {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected int getButtonStyle() {
		return SWT.TOGGLE;
	}

	@Override
	protected String getDojoWidgetName() {
		return "ToggleButton";
	}

	private static class Factory extends AbstractLabeledVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new ToggleButton();
		}
	}
}

/*
 * A CheckBox variant that uses the same check style but a different web widget name.
 */
package com.ti.ccstudio.grace.internal.parser;

import org.eclipse.swt.SWT;

/** A jumper (a two-position switch) bound to a boolean value. */
class Jumper extends CheckBox {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected int getButtonStyle() {
		// The style is the same as CheckBox, so the SWT widget is identical and only the HTML
		// output differs.
		return SWT.CHECK;
	}

	@Override
	protected String getDojoWidgetName() {
		return "Jumper";
	}

	private static class Factory extends AbstractLabeledVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Jumper();
		}
	}
}

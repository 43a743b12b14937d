/*
 * A Label variant drawn as a wrapped, bordered box that can take extra vertical space.
 */
package com.ti.ccstudio.grace.internal.parser;

import org.eclipse.swt.SWT;

/** A framed box of wrapped, read-only text. */
class InfoBox extends Label {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected int getLabelStyle() {
		// WRAP and BORDER are added to the alignment; Label.createAdapter reads this style.
		return getAlign() | SWT.WRAP | SWT.BORDER;
	}

	@Override
	protected boolean canGrabVerticalSpace() {
		return true;
	}

	@Override
	protected String getDojoWidgetName() {
		return "InfoBox";
	}

	private static class Factory extends AbstractLabel.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new InfoBox();
		}
	}
}

package com.ti.ccstudio.grace.internal.parser;

/** A text box for a number, with up and down arrows in HTML. */
class SpinControl extends EditBox {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected String getDojoWidgetName() {
		return "NumberSpinner";
	}

	private static class Factory extends AbstractLabeledVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new SpinControl();
		}
	}
}

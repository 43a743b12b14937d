package com.ti.ccstudio.grace.internal.parser;

/** An image; with a width and a height it is scaled to that size. */
class Bitmap extends Label {

	static AbstractControl.Factory factory = new Factory();

	/** @return true when the image is given a size, so it can be scaled */
	boolean isScalable() {
		return pos.width > 0 && pos.height > 0;
	}

	@Override
	protected String getDojoWidgetName() {
		return "Image";
	}

	private static class Factory extends AbstractLabel.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Bitmap();
		}
	}
}

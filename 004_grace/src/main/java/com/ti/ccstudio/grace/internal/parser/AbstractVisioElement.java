package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

/**
 * A value element of a Visio document (a cell such as &lt;PinX&gt;); one marked
 * {@code Del="1"} is deleted, hiding the value it inherits.
 */
abstract class AbstractVisioElement extends AbstractXmlTextNode {

	private boolean deleted = false;

	boolean isDeleted() {
		return deleted;
	}

	@Override
	protected void parseAttributes(AttributeMap attributes, ParserContext context) throws XMLParseException {
		super.parseAttributes(attributes, context);
		deleted = "1".equals(attributes.getNamedAttribute("Del", null, Validator.asString));
		attributes.touchAll();
	}

	@Override
	public void createWidgets(ParentWindowStack parent, WidgetFactoryContext factoryContext) {
	}

	/** @return the value as a number, or {@code defaultValue} if it is none */
	double getNumber(double defaultValue) {
		try {
			return deleted ? defaultValue : Double.parseDouble(getText().trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A cell: an element holding one value. */
	static class Cell extends AbstractVisioElement {
		private final String tag;

		Cell(String tag) {
			this.tag = tag;
		}

		@Override
		public String getTagName() {
			return tag;
		}
	}

	static final IXmlDocumentElementFactory cellFactory = new AbstractXmlTextNode.Factory() {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Cell(tagName);
		}
	};
}

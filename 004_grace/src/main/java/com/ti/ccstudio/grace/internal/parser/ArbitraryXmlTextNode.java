package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

/**
 * 
 * This class represents nodes of the following form:
 * <formtag attr1 key = "value" attrN key = "value">
 * ...
 * </formtag>
 *
 * Both a tagname and contents can be referenced for ease of processing.
 */

public class ArbitraryXmlTextNode extends AbstractXmlTextNode {

	static IXmlDocumentElementFactory factory = new Factory();
	private String tag;

	private ArbitraryXmlTextNode(String tagName) {
		tag = tagName;
	}

	@Override
	public void createWidgets(ParentWindowStack parent,
			WidgetFactoryContext factoryContext) {
	}

	public String getTagName() {
		return tag;
	}

	@Override
	protected void parseAttributes(AttributeMap attributes,
			ParserContext context) throws XMLParseException {
		super.parseAttributes(attributes, context);

		// accept any attribute
		attributes.touchAll();
	}

	static class Factory extends AbstractXmlTextNode.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new ArbitraryXmlTextNode(tagName);
		}
	}

}

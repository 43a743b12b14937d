/*
 * Lets a collection element hold text between its child elements by storing each stretch of text
 * as a text-node child among the element children. Text children create no widgets and write only
 * their body, with no tag of their own.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

abstract class AbstractXmlCollectionWithText extends AbstractXmlCollection {
	
	/**
	 * 
	 * @param textToAdd
	 * @throws XMLParseException
	 */
	public void addText(String textToAdd) throws XMLParseException {
		// Text that directly follows a text child is added to that child, so adjacent runs stay
		// one node; otherwise a new text node is appended.
		if (children.size() > 0) {
			IXmlDocumentElement lastChild = children.get(children.size() - 1);
			if (lastChild instanceof XmlTextNode) {
				lastChild.addText(textToAdd);
				return;
			}
		}
		XmlTextNode textNode = new XmlTextNode();
		textNode.addText(textToAdd);
		addChild(textNode);

	}

	protected void parseAttributes(AttributeMap attributes, ParserContext context) throws XMLParseException {
		// The parent reads the context attribute first; only after that is context marked as
		// disallowed for this element.
		super.parseAttributes(attributes, context);
		attributes.explicitlyDisallowAttribute(CONTEXT);
	}
	
	protected static class XmlTextNode extends AbstractXmlTextNode {

		protected XmlTextNode() {}

		public void createWidgets(ParentWindowStack parent, WidgetFactoryContext factoryContext) {
			
		}

		public String toXmlString(String thisindent, StringBuilder sb, ParserContext context) {
			return getTagBody(thisindent, sb, context);
		}

	}
	
	protected abstract static class Factory extends AbstractXmlCollection.Factory {

	}


}

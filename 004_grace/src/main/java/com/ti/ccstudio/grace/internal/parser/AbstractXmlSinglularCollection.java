/*
 * Limits a collection element to a single child. Each child goes through addChild, which rejects a
 * second one before the base class can store it.
 */
package com.ti.ccstudio.grace.internal.parser;

/**
 * A collection that holds a single child element.
 */
abstract class AbstractXmlSinglularCollection extends AbstractXmlCollection {

	@Override
	public void addChild(IXmlDocumentElement newChild) throws XMLParseException {
		// A non-empty children list means a child is already present, so the new one fails with a
		// form-text parse error naming this tag.
		if (!children.isEmpty()) {
			throw new XMLParseException("<form><p>The &lt;" + getTagName()
					+ "&gt; element may contain only a single child element.</p></form>");
		}
		super.addChild(newChild);
	}

	abstract static class Factory extends AbstractXmlCollection.Factory {
	}
}

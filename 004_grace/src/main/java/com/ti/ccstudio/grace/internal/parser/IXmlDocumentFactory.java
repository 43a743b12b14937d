package com.ti.ccstudio.grace.internal.parser;

/**
 * Finds the factory of an element from its tag, its attributes and its parent.
 */
public interface IXmlDocumentFactory {

	IXmlDocumentElementFactory getFactory(String tagName, AttributeMap attributes,
			IXmlDocumentElement parent, ParserContext context) throws XMLParseException;
}

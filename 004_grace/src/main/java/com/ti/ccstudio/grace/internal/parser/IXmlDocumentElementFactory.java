package com.ti.ccstudio.grace.internal.parser;

/**
 * Creates an element (null skips the element and its subtree) and finds the
 * factories of its children.
 */
public interface IXmlDocumentElementFactory extends IXmlDocumentFactory {

	IXmlDocumentElement createXmlDocumentElement(String tagName, AttributeMap attributes,
			ParserContext context) throws XMLParseException;
}

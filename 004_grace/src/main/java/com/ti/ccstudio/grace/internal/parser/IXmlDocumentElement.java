/*
 * Declares what the parser and page builder need from every element. An element is built up
 * through addChild and addText and checked with validate. It is written back through toXmlString,
 * which may add to the shared head buffer, and turned into SWT widgets through createWidgets.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

/**
 * An element of a parsed page description.
 */
public interface IXmlDocumentElement extends IXmlDocument {

	String toXmlString(String indent, StringBuilder head, ParserContext context);

	void createWidgets(ParentWindowStack parent, WidgetFactoryContext factoryContext);

	void addChild(IXmlDocumentElement child) throws XMLParseException;

	void validate(ParserContext context) throws XMLParseException;

	void addText(String text) throws XMLParseException;

	String getTagName();

	boolean canGrabHorizontalSpace();
}

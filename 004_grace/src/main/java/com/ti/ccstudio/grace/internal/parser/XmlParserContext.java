package com.ti.ccstudio.grace.internal.parser;

import java.io.File;

/**
 * The context for reading page descriptions and writing them back as XML (or as
 * form text): attributes are written as {@code name="value"}.
 */
class XmlParserContext extends ParserContext {

	XmlParserContext(FileType type, File file) {
		super(type, file);
	}

	@Override
	public String toAttributeString(String attributeName, Object value) {
		if (value == null) {
			return "";
		}
		return " " + attributeName + "=\"" + AbstractXmlNode.toStringWithXmlEscapeChars(value.toString()) + "\"";
	}

	@Override
	public void setWidgetId(String value, boolean isIdeIdFound) {
		// XML output keeps the ids as they are
	}
}

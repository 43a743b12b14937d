package com.ti.ccstudio.grace.internal.parser;

/**
 * An element whose body is text, kept as it was read.
 */
abstract class AbstractXmlTextNode extends AbstractXmlNode {

	private final StringBuilder text = new StringBuilder();

	/** @return the text of the body, as read */
	String getText() {
		return text.toString();
	}

	@Override
	public void addText(String textToAdd) throws XMLParseException {
		text.append(textToAdd);
	}

	@Override
	protected String getTagBody(String thisIndent, StringBuilder bodyContentBuffer, ParserContext context) {
		return text.length() == 0 ? null : toStringWithXmlEscapeChars(text.toString());
	}

	protected abstract static class Factory extends AbstractXmlNode.Factory {
	}
}

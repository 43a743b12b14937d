package com.ti.ccstudio.grace.internal.parser;

/**
 * A rule that writes the children of an element into HTML, opening and closing
 * any container the children need (a list, a table body, ...).
 */
interface IHtmlDocumentGeneratorRule {

	void openRule(String indent, StringBuilder body, ParserContext context);

	/**
	 * Writes one child.
	 * @return the rule for the next child, or null when this rule has been closed
	 */
	IHtmlDocumentGeneratorRule applyRule(IXmlDocumentElement element, StringBuilder head,
			String indent, StringBuilder body, ParserContext context);

	void closeRule(String indent, StringBuilder body, ParserContext context);
}

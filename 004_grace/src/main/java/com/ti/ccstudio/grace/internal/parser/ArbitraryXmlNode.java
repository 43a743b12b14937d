/*
 * Builds tolerant elements for foreign documents. The factory creates nodes that accept every
 * attribute and never fail on an unexpected child tag. Children listed in the factory get their
 * registered factories, and any other child tag gets Ignore.factory. Listed attributes are still
 * read and kept by GenericXmlNode.
 */
package com.ti.ccstudio.grace.internal.parser;

/**
 * A {@link GenericXmlNode} of a foreign document: it accepts any attribute
 * (keeping the listed ones) and skips the children it does not know.
 */
class ArbitraryXmlNode extends GenericXmlNode {

	ArbitraryXmlNode(String tag, Factory factory) {
		super(tag, factory);
	}

	@Override
	protected void parseAttributes(AttributeMap attributes, ParserContext context) throws XMLParseException {
		super.parseAttributes(attributes, context);
		// Runs after the listed attributes have been read, so those values are kept while every
		// other attribute is also accepted and never reported as unknown.
		attributes.touchAll();
	}

	static class Factory extends GenericXmlNode.Factory {

		Factory(boolean hasBody) {
			super(hasBody);
		}

		Factory(boolean hasBody, String[] attributeNames) {
			super(hasBody, attributeNames);
		}

		Factory(boolean hasBody, String[] attributeNames, String[] childTags,
				IXmlDocumentElementFactory[] childFactories) {
			super(hasBody, attributeNames, childTags, childFactories);
		}

		@Override
		public IXmlDocumentElementFactory getFactory(String tagName, AttributeMap attributes,
				IXmlDocumentElement parent, ParserContext context) throws XMLParseException {
			IXmlDocumentElementFactory result = getFactories().get(tagName);
			// An unlisted tag falls back to Ignore.factory instead of null, so an unknown child
			// never ends the parse with an error.
			return result == null ? Ignore.factory : result;
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new ArbitraryXmlNode(tagName, this);
		}
	}
}

/*
 * Represents elements whose shape is fully described by their factory. The factory holds the
 * attribute names to read, whether text is kept, and the allowed child tags. parseAttributes reads
 * only the listed attributes and stores the present ones. addAttributesStrings writes them back
 * before the inherited attributes. createWidgets makes nothing, so these elements appear only
 * through their container.
 */
package com.ti.ccstudio.grace.internal.parser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element described by its factory: the attributes it accepts (kept and
 * written back), whether it has a text body, and the children it allows.
 */
class GenericXmlNode extends AbstractXmlCollectionWithText {

	private final String tag;

	private final Factory factory;

	/**
	 * Insertion order follows the factory's attributeNames, so attributes are written back in the
	 * order they were listed, not the order in the source.
	 */
	private final LinkedHashMap<String, String> attributeValues = new LinkedHashMap<String, String>();

	GenericXmlNode(String tag, Factory factory) {
		this.tag = tag;
		this.factory = factory;
	}

	@Override
	public String getTagName() {
		return tag;
	}

	/** @return the value of an attribute this element accepts, or null */
	String getAttributeByName(String name) {
		return attributeValues.get(name);
	}

	@Override
	protected void parseAttributes(AttributeMap attributes, ParserContext context) throws XMLParseException {
		super.parseAttributes(attributes, context);
		// Only the listed names are read and marked known. Any other attribute is left to be
		// reported unless a subclass such as ArbitraryXmlNode accepts all.
		for (String name : factory.attributeNames) {
			String value = attributes.getNamedAttribute(name, null, Validator.asString);
			// Absent attributes are not stored, so getAttributeByName returns null for them and
			// they are not written back.
			if (value != null) {
				attributeValues.put(name, value);
			}
		}
	}

	@Override
	protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
		// This element's own attributes come first, then the inherited ones.
		for (Map.Entry<String, String> entry : attributeValues.entrySet()) {
			sb.append(context.toAttributeString(entry.getKey(), entry.getValue()));
		}
		super.addAttributesStrings(sb, context);
	}

	@Override
	public void addText(String textToAdd) throws XMLParseException {
		// Body text is kept only when the factory allows a body. Otherwise the text goes to
		// ignoreWhitespace.
		if (factory.hasBody) {
			super.addText(textToAdd);
		} else {
			ignoreWhitespace(textToAdd);
		}
	}

	@Override
	public void createWidgets(com.ti.ccstudio.grace.ui.widgets.ParentWindowStack parent,
			com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext factoryContext) {
		// shown through the form text of its container
	}

	static class Factory extends AbstractXmlCollectionWithText.Factory {

		final boolean hasBody;

		final String[] attributeNames;

		Factory(boolean hasBody) {
			// With no attribute names, no attributes are read at all.
			this(hasBody, new String[0]);
		}

		Factory(boolean hasBody, String[] attributeNames) {
			this.hasBody = hasBody;
			this.attributeNames = attributeNames;
		}

		Factory(boolean hasBody, String[] attributeNames, String[] childTags,
				IXmlDocumentElementFactory[] childFactories) {
			this(hasBody, attributeNames);
			// childTags and childFactories are parallel arrays indexed together. A childFactories
			// array shorter than childTags throws ArrayIndexOutOfBoundsException, and extra
			// factories are ignored.
			for (int i = 0; i < childTags.length; i++) {
				addXmlElementFactory(childTags[i], childFactories[i]);
			}
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new GenericXmlNode(tagName, this);
		}
	}
}

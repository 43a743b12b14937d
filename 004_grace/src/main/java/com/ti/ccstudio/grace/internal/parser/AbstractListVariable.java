/*
 * Adds list attributes to the labeled variable: parsing reads a sorted flag, optional label and
 * value enumerations and a text string, and serialization writes them before the parent's
 * attributes. The parent's parseAttributes calls getValueValidator, so the value attribute is read
 * as an index here rather than as a boolean.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.IUriEnumeration;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriEnumeration;
import com.ti.ccstudio.grace.internal.databinding.UriInteger;
import com.ti.ccstudio.grace.internal.databinding.UriString;

/**
 * A control choosing one of a list of items: the value is the index of the
 * chosen item, the labels are shown, the values are the items' model values.
 */
abstract class AbstractListVariable extends AbstractLabeledVariable {

	protected static final String SORTED = "sorted";
	protected static final String LABELS = "labels";
	protected static final String VALUES = "values";
	protected static final String TEXT = "text";

	protected boolean sorted;

	protected IUriEnumeration labels;

	protected IUriEnumeration values;

	protected IUriString text;

	protected AbstractListVariable() {
		super();
	}

	@Override
	protected UriValidator.AbstractUriValidator<? extends IUriElement<?>> getValueValidator() {
		return UriInteger.asIndex;
	}

	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		// lists show no label of their own
		label = null;
		attrs.explicitlyDisallowAttribute(LABEL);
		sorted = Validator.asBoolean.getAttribute(SORTED, "false", attrs);
		labels = UriEnumeration.asReadOnly.getAttribute(LABELS, null, attrs);
		values = UriEnumeration.asReadOnly.getAttribute(VALUES, null, attrs);
		text = UriString.asValue.getAttribute(TEXT, null, attrs);
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {
		// sorted defaults to "false", so only a true value is written, and it is never written for
		// HTML output.
		if (sorted && !context.isHtmlFile()) {
			s.append(context.toAttributeString(SORTED, "true"));
		}
		// Labels, values and text are written whether or not they were given; each is left for the
		// context's attribute formatting to handle.
		s.append(context.toAttributeString(LABELS, labels));
		s.append(context.toAttributeString(VALUES, values));
		s.append(context.toAttributeString(TEXT, text));
		super.addAttributesStrings(s, context);
	}

	protected abstract static class Factory extends AbstractLabeledVariable.Factory {
	}
}

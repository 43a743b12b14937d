/*
 * Reads a group's optional label as a read-only string expression while parsing, and writes it
 * back when the control is turned into attributes, before the attributes the parent class writes.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;

/**
 * A control that frames a group of other controls under a label.
 */
abstract class AbstractGroup extends AbstractControl {

	protected IUriString label;

	protected AbstractGroup() {
		super();
	}

	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		label = UriString.asReadOnly.getAttribute(LABEL, null, attrs);
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {
		s.append(context.toAttributeString(LABEL, label));
		super.addAttributesStrings(s, context);
	}

	protected abstract static class Factory extends AbstractControl.Factory {
	}
}

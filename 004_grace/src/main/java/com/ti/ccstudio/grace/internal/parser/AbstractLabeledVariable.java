package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.internal.databinding.UriBoolean;

/**
 * A labeled control bound to a model value; by default a boolean.
 */
abstract class AbstractLabeledVariable extends AbstractLabel {

	/** The model value the control shows and edits. */
	protected IUriElement<?> value;

	protected AbstractLabeledVariable() {
		super();
	}

	/** @return the validator that reads the value attribute */
	protected UriValidator.AbstractUriValidator<? extends IUriElement<?>> getValueValidator() {
		return UriBoolean.asValue;
	}

	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		value = getValueValidator().getAttribute(VALUE, Validator.Required, attrs);
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {
		s.append(context.toAttributeString(VALUE, value));
		super.addAttributesStrings(s, context);
	}

	/** @return the id of the bound model value, or null */
	String getGuid() {
		return value == null ? null : value.getGuid();
	}

	@Override
	protected String getTooltipGuid() {
		return getGuid();
	}

	@Override
	protected String getEnabledGuid() {
		return getGuid();
	}

	protected abstract static class Factory extends AbstractLabel.Factory {
	}
}

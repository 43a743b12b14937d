/*
 * Reads minimum and maximum attributes, defaulting to 0 and 100, along with an integer value, and
 * always writes both bounds back, even at their defaults. createAdapter builds the subclass's
 * widget, wraps it in a ModelScale keyed by the bound value's id, sets the range and then binds
 * the value.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.internal.databinding.UriInteger;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelScale;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.widgets.Control;

/**
 * A control showing an integer value between a minimum and a maximum (knob,
 * slider, gauge, progress bar).
 */
abstract class AbstractRangeVariable extends AbstractLabeledVariable {

	protected static final String MINIMUM = "minimum";
	protected static final String MAXIMUM = "maximum";

	protected int minimum;

	protected int maximum;

	@Override
	protected UriValidator.AbstractUriValidator<? extends IUriElement<?>> getValueValidator() {
		return UriInteger.asValue;
	}

	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		// With neither attribute present, the range is 0 to 100; the cast narrows the validator's
		// result to int.
		minimum = (int) Validator.asInteger.getAttribute(MINIMUM, "0", attrs);
		maximum = (int) Validator.asInteger.getAttribute(MAXIMUM, "100", attrs);
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {
		s.append(context.toAttributeString(MINIMUM, Integer.toString(minimum)));
		s.append(context.toAttributeString(MAXIMUM, Integer.toString(maximum)));
		super.addAttributesStrings(s, context);
	}

	/** @return the widget showing the value */
	protected abstract Control createWidget(ParentWindowStack parent, WidgetFactoryContext wfContext);

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		ModelScale adapter = new ModelScale(createWidget(parent, wfContext), wfContext.getModelContext(), getGuid());
		// The range is set before the value is bound, so the adapter already holds its bounds when
		// the first value arrives.
		adapter.setRange(minimum, maximum);
		adapter.bindValue(value, wfContext.getBindingContext());
		return adapter;
	}

	protected abstract static class Factory extends AbstractLabeledVariable.Factory {
	}
}

package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;

/**
 * A control that shows a label and, optionally, an image.
 */
abstract class AbstractLabel extends AbstractControl {

	protected static final String IMAGE = "image";

	/** The text shown by the control. */
	protected IUriString label;

	/** The image shown by the control. */
	protected IUriString image;

	protected AbstractLabel() {
		super();
	}

	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		label = UriString.asReadOnly.getAttribute(LABEL, null, attrs);
		image = UriString.asImageFile.getAttribute(IMAGE, null, new String[] { "bitmap" }, true, attrs);
	}

	/** @return the name of the image attribute in HTML: an icon class for buttons */
	protected String getHtmlImageAttributeName() {
		return "iconClass";
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {
		s.append(context.toAttributeString(LABEL, label));
		s.append(context.toAttributeString(context.isHtmlFile() ? getHtmlImageAttributeName() : IMAGE, image));
		super.addAttributesStrings(s, context);
	}

	protected abstract static class Factory extends AbstractControl.Factory {
	}
}

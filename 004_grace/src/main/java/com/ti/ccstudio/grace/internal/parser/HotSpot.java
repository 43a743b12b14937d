/*
 * Builds a clickable area as a transparent hyperlink. Binding is inherited from HyperLink. It is
 * clickable only when a link or a page is set, and its HTML output adds a z-index style.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.TransparentHyperlink;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.ui.forms.widgets.Hyperlink;

/** A transparent area of a page (with an optional image) that can be clicked. */
class HotSpot extends HyperLink {

	static AbstractControl.Factory factory = new Factory();

	/** @return true when the hot spot leads somewhere */
	boolean isClickable() {
		// Either target is enough; with both null, the hot spot only shows its image.
		return link != null || page != null;
	}

	@Override
	protected Hyperlink createHyperlink(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		// Overrides the hook HyperLink.createAdapter calls, so everything else in the binding
		// stays the same.
		return TransparentHyperlink.createHyperLink(parent.getParent(), getAlign());
	}

	@Override
	protected String getHtmlImageAttributeName() {
		return IMAGE;
	}

	@Override
	protected void addStyleAttributeStrings(StringBuilder s, ParserContext context) {
		super.addStyleAttributeStrings(s, context);
		// z-index is appended after the inherited style attributes.
		s.append(context.toAttributeString("z-index", this));
	}

	private static class Factory extends AbstractLabeledLink.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new HotSpot();
		}
	}
}

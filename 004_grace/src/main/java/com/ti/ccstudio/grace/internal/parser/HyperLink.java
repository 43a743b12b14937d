/*
 * Builds a text link control. createAdapter obtains the widget from the overridable
 * createHyperlink hook, wraps it in a ModelHyperlink, and binds the label, the image, then the
 * link and page targets. HotSpot reuses this path with a transparent widget.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelHyperlink;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.ui.forms.widgets.Hyperlink;

/** A text link that follows its link or shows its page when clicked. */
class HyperLink extends AbstractLabeledLink {

	static AbstractControl.Factory factory = new Factory();

	/** @return the hyperlink widget for this control */
	protected Hyperlink createHyperlink(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		// Default widget from the forms toolkit; HotSpot overrides this to supply a transparent
		// one.
		return wfContext.getToolkit().createHyperlink(parent.getParent(), "", getAlign());
	}

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		Hyperlink hyperlink = createHyperlink(parent, wfContext);
		// The adapter receives the tooltip guid rather than getGuid.
		ModelHyperlink adapter = new ModelHyperlink(hyperlink, wfContext.getModelContext(), getTooltipGuid());
		adapter.bindLabel(label, wfContext.getBindingContext(), wfContext.getPage());
		adapter.bindImage(image, wfContext.getImageLocator(), wfContext.getBindingContext());
		// Link and page are bound together, so the adapter receives both targets in one call,
		// either of which may be null.
		adapter.bindLink(link, page, wfContext.getBindingContext());
		return adapter;
	}

	@Override
	protected String getDojoWidgetName() {
		return "A";
	}

	private static class Factory extends AbstractLabeledLink.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new HyperLink();
		}
	}
}

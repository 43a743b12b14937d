/*
 * Builds a push button control: the factory makes one per element, and createAdapter creates the
 * SWT button with the control's alignment bits plus the push style, then wraps it in a model
 * adapter that binds the label, image and link.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.internal.adapters.ModelButton;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;

/** A button that follows its link or shows its page when pressed. */
class PushButton extends AbstractLabeledLink {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		// The text starts empty because the label binding passed to the adapter supplies it.
		Button button = wfContext.getToolkit().createButton(parent.getParent(), "", getAlign() | SWT.PUSH);
		ModelButton adapter = new ModelButton(button, wfContext.getModelContext(), getTooltipGuid());
		adapter.bindLabel(label, wfContext.getBindingContext(), wfContext.getPage());
		adapter.bindImage(image, wfContext.getImageLocator(), wfContext.getBindingContext());
		adapter.bindLink(link, page, wfContext.getBindingContext());
		return adapter;
	}

	@Override
	protected String getDojoWidgetName() {
		return "Button";
	}

	private static class Factory extends AbstractLabeledLink.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new PushButton();
		}
	}
}

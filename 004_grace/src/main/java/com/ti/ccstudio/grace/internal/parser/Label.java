/*
 * Builds a static text or image control. createAdapter creates an SWT label with the style from
 * getLabelStyle, wraps it in a ModelLabel, and binds the label and image. Subclasses such as
 * InfoBox and Bitmap change the style or the widget name.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelLabel;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/** A static text and/or image. */
class Label extends AbstractLabel {

	static AbstractControl.Factory factory = new Factory();

	/** @return the SWT style of the label */
	protected int getLabelStyle() {
		return getAlign();
	}

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		Composite c = parent.getParent();
		org.eclipse.swt.widgets.Label widget = wfContext.getToolkit().createLabel(c, "", getLabelStyle());
		// Under forced background inheritance the label drops its own background, so the parent's
		// shows through.
		if (c.getBackgroundMode() == SWT.INHERIT_FORCE) {
			widget.setBackground(null);
		}
		// No guid is passed to the adapter.
		ModelLabel adapter = new ModelLabel(widget, wfContext.getModelContext(), null);
		adapter.bindLabel(label, wfContext.getBindingContext(), wfContext.getPage());
		adapter.bindImage(image, wfContext.getImageLocator(), wfContext.getBindingContext());
		return adapter;
	}

	@Override
	protected String getHtmlImageAttributeName() {
		return IMAGE;
	}

	@Override
	protected String getTooltipGuid() {
		// The tooltip guid comes from the label element and is null when there is no label.
		return label == null ? null : label.getGuid();
	}

	private static class Factory extends AbstractLabel.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Label();
		}
	}
}

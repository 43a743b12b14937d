/*
 * Builds a check box control bound to a boolean model value. createAdapter creates the SWT button
 * and wraps it in a ModelCheckBox. It then binds the value, label and image in that order through
 * the widget factory context. Subclasses change only the button style and the web widget name.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelCheckBox;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/** A check box bound to a boolean value. */
class CheckBox extends AbstractLabeledVariable {

	static AbstractControl.Factory factory = new Factory();

	/** @return the SWT style of the button */
	protected int getButtonStyle() {
		// Override hook for subclasses such as Jumper; it is combined with the alignment bits when
		// the button is created.
		return SWT.CHECK;
	}

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		Composite c = parent.getParent();
		Button button = wfContext.getToolkit().createButton(c, "", getAlign() | getButtonStyle());
		// Under SWT.INHERIT_FORCE, a null background lets the button take the parent's background
		// instead of keeping a default of its own.
		if (c.getBackgroundMode() == SWT.INHERIT_FORCE) {
			button.setBackground(null);
		}
		ModelCheckBox adapter = new ModelCheckBox(button, wfContext.getModelContext(), getGuid());
		// The value must be an IUriBoolean. Any other bound element type fails here with a
		// ClassCastException.
		adapter.bindValue((IUriBoolean) value, wfContext.getBindingContext());
		adapter.bindLabel(label, wfContext.getBindingContext(), wfContext.getPage());
		adapter.bindImage(image, wfContext.getImageLocator(), wfContext.getBindingContext());
		return adapter;
	}

	@Override
	protected String getDojoWidgetName() {
		return "CheckBox";
	}

	private static class Factory extends AbstractLabeledVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new CheckBox();
		}
	}
}

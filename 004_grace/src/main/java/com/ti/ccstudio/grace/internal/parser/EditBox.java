/*
 * Builds a single-line text box whose model value is read as a string. The value validator is
 * UriString.asValue. createAdapter creates a bordered SWT Text and binds the value through a
 * ModelEditBox. When HTML is written, type="text" is added after the inherited attributes.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelEditBox;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;

/** A text box editing a model value as text. */
class EditBox extends AbstractLabeledVariable {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected UriValidator.AbstractUriValidator<? extends IUriElement<?>> getValueValidator() {
		// Replaces the inherited validator for the value attribute, so the bound value is parsed
		// as a string element.
		return UriString.asValue;
	}

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		// The alignment bits are merged with SINGLE and BORDER, giving a one-line framed field.
		Text text = wfContext.getToolkit().createText(parent.getParent(), "", getAlign() | SWT.SINGLE | SWT.BORDER);
		ModelEditBox adapter = new ModelEditBox(text, wfContext.getModelContext(), getGuid());
		adapter.bindValue(value, wfContext.getBindingContext());
		return adapter;
	}

	@Override
	protected boolean isBackgroundFillColor() {
		// True asks the base class to fill this control's background.
		return true;
	}

	@Override
	protected String getDojoWidgetName() {
		return "TextBox";
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context) {
		super.addAttributesStrings(s, context);
		// The type attribute is written only for HTML files and after the superclass's attributes,
		// so other output formats are unchanged.
		if (context.isHtmlFile()) {
			s.append(" type=\"text\"");
		}
	}

	private static class Factory extends AbstractLabeledVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new EditBox();
		}
	}
}

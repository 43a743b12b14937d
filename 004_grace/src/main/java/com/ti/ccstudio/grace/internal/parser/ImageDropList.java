/*
 * Builds a read-only drop list whose entries are bound to an integer model value. createAdapter
 * creates an SWT Combo and wraps it in a ModelDropList. It applies the sort setting, then binds
 * the value, labels, values and text in that order.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriElement;
import com.ti.ccstudio.grace.databinding.IUriInteger;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelDropList;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;

/** A drop list whose button shows an image. */
class ImageDropList extends AbstractListVariable {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parentStack, WidgetFactoryContext factoryContext) {
		// READ_ONLY stops typing, so only listed entries can be selected.
		Combo combo = new Combo(parentStack.getParent(), getAlign() | SWT.BORDER | SWT.READ_ONLY);
		factoryContext.getToolkit().adapt(combo);
		ModelDropList adapter = new ModelDropList(combo, factoryContext.getModelContext(), getGuid(), true);
		// Sorting is set before the labels and values are bound.
		adapter.setSorted(sorted);
		// The value must be an IUriInteger; the extra cast to IUriElement only selects the
		// bindValue overload.
		adapter.bindValue((IUriElement) (IUriInteger) value, factoryContext.getBindingContext());
		adapter.bindLabels(labels, factoryContext.getBindingContext(), factoryContext.getPage());
		adapter.bindValues(values, factoryContext.getBindingContext());
		adapter.bindText(text, factoryContext.getBindingContext());
		return adapter;
	}

	@Override
	protected String getDojoWidgetName() {
		return "Select";
	}

	private static class Factory extends AbstractListVariable.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new ImageDropList();
		}
	}
}

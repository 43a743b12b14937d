/*
 * Builds the frame of a radio group: createAdapter makes an etched SWT Group under the current
 * parent and has the toolkit adapt it. It then wraps the group in a label adapter whose bound
 * label is shown on the frame. The factory makes one instance per element.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.internal.adapters.ModelControl;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelLabel;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Group;

/** A labeled frame drawn around a set of radio buttons. */
class RadioGroup extends AbstractGroup {

	static AbstractControl.Factory factory = new Factory();

	@Override
	protected ModelControl<?, ?> createAdapter(ParentWindowStack parent, WidgetFactoryContext wfContext) {
		Group group = new Group(parent.getParent(), SWT.SHADOW_ETCHED_IN);
		wfContext.getToolkit().adapt(group);
		// No tooltip id is given to this adapter.
		ModelLabel adapter = new ModelLabel(group, wfContext.getModelContext(), null);
		adapter.bindLabel(label, wfContext.getBindingContext(), wfContext.getPage());
		return adapter;
	}

	@Override
	protected String getDojoWidgetName() {
		return "GroupBox";
	}

	private static class Factory extends AbstractGroup.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new RadioGroup();
		}
	}
}

package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A page showing only a message, e.g. while the page it stands for is not known yet.
 */
class MessagePage implements IPageData {

	private final String message;

	MessagePage(String message) {
		this.message = message;
	}

	public IPageData dereference(Composite container, WidgetFactoryContext context) {
		// Returns itself, so nothing further is resolved.
		return this;
	}

	public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
		Composite parent = stack.getParent();
		org.eclipse.swt.widgets.Label label = context.getToolkit().createLabel(parent, message, SWT.WRAP);
		// Layout data is set only for a GridWrapLayout parent; under any other layout the label
		// keeps its default.
		if (parent.getLayout() instanceof GridWrapLayout) {
			label.setLayoutData(new GridWrapData(4, 0));
		}
	}

	/**
	 * Name, subtitle, enabled and visible are always null, and the setters store nothing.
	 */
	public String getName() {
		return null;
	}

	public void setName(String name) {
	}

	public String getTitle() {
		// The message doubles as the title.
		return message;
	}

	public void setTitle(String title) {
	}

	public String getSubtitle() {
		return null;
	}

	public void setSubtitle(String subtitle) {
	}

	public IUriBoolean getEnabled() {
		return null;
	}

	public IUriBoolean getVisible() {
		return null;
	}

	public boolean canGrabHorizontalSpace() {
		return true;
	}
}

package com.ti.ccstudio.grace.ui.data;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import org.eclipse.swt.widgets.Composite;

/**
 * One page of a page description: its names and the widgets it creates.
 */
public interface IPageData {

	/** @return the page actually shown for this one (an instance resolves to the page it names) */
	IPageData dereference(Composite container, WidgetFactoryContext context);

	String getName();

	void setName(String name);

	String getTitle();

	void setTitle(String title);

	String getSubtitle();

	void setSubtitle(String subtitle);

	void createWidgets(ParentWindowStack stack, WidgetFactoryContext context);

	/** @return the page's enabled state, or null when always enabled */
	IUriBoolean getEnabled();

	/** @return the page's visibility, or null when always visible */
	IUriBoolean getVisible();

	boolean canGrabHorizontalSpace();
}

package com.ti.ccstudio.grace.ui.widgets;

/**
 * Creates the widgets of a custom page.
 */
public interface IWidgetFactory {

	void createWidgets(ParentWindowStack parent, WidgetFactoryContext context);

	boolean canGrabHorizontalSpace();
}

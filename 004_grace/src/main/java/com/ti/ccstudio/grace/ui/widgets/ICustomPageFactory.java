package com.ti.ccstudio.grace.ui.widgets;

/**
 * Makes the custom pages a page description names.
 */
public interface ICustomPageFactory {

	/** @return the widget factory of the named page, or null */
	IWidgetFactory createCustomPage(String name);
}

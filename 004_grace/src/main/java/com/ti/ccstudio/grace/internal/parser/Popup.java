package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

/**
 * A popup page of a &lt;gep&gt; document; kept aside from the pages.
 */
class Popup extends AbstractXmlCollection {

	@Override
	public void createWidgets(ParentWindowStack parent, WidgetFactoryContext factoryContext) {
		// popups are not shown as pages
	}
}

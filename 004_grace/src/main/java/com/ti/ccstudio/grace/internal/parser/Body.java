/*
 * Models the page body and its allowed children. The factory registers tables, forms, controls,
 * code, fonts, colours, instances and the header entries. When widgets are created, the children
 * go into a new composite. When written back to an HTML file, only the body's content is emitted.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

/**
 * The &lt;body&gt; of an &lt;html&gt; page: its children are laid out one below
 * the other.
 */
class Body extends AbstractXmlCollection {

	static IXmlDocumentElementFactory factory = new Factory();

	@Override
	public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
		// The children are created inside a fresh composite made here, not directly in the stack's
		// current parent.
		super.createWidgets(createComposite(1, 1, stack, context), context);
	}

	@Override
	public String toXmlString(String indent, StringBuilder head, ParserContext context) {
		// For HTML output the body tag itself is dropped and only its content is written.
		if (context.isHtmlFile()) {
			String body = getTagBody(indent, head, context);
			// A body with no content gives null, which becomes an empty string so that "null" is
			// never written into the page.
			return body == null ? "" : body;
		}
		return super.toXmlString(indent, head, context);
	}

	private static class Factory extends AbstractXmlCollection.Factory {
		Factory() {
			addXmlElementFactory("table", Table.factory);
			addXmlElementFactory("form", Form.factory);
			addXmlElementFactory("control", Control.factory);
			addXmlElementFactory("code", Code.factory);
			addXmlElementFactory("font", Font.factory);
			addXmlElementFactory("color", Color.factory);
			addXmlElementFactory("instance", Instance.factory);
			// The header entries are registered in this same factory, so header elements are
			// accepted inside a body.
			Header.createHeaderEntries(this);
		}

		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Body();
		}
	}
}

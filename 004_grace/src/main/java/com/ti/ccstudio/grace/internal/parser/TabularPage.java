package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.widgets.ICustomPageFactory;
import com.ti.ccstudio.grace.ui.widgets.IWidgetFactory;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

/**
 * A page whose body is a custom widget (a table of properties) made by the
 * viewer's {@link ICustomPageFactory}: a &lt;properties&gt; element, or a
 * &lt;page&gt; with a {@code link}.  Without a {@code visible} attribute it is
 * shown only with the developer tools or the tables on.
 */
public class TabularPage extends AbstractPage {

	static IXmlDocumentElementFactory factory = new Factory();

	private final String tagName;

	private IUriString link;

	private IWidgetFactory customPage;

	protected TabularPage(String tagName) {
		super(tagName);
		this.tagName = tagName;
	}

	@Override
	public String getTagName() {
		return tagName;
	}

	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		link = UriString.asReadOnly.getAttribute("link", null, attrs);
	}

	@Override
	protected void addAttributesStrings(StringBuilder output, ParserContext context) {
		super.addAttributesStrings(output, context);
		output.append(context.toAttributeString("link", link));
	}

	/** @return the name of the custom page: the link, else the page name */
	String getCustomPageName() {
		return link != null ? link.toString() : getName();
	}

	@Override
	public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
		ICustomPageFactory pageFactory = context.getCustomPageFactory();
		if (customPage == null && pageFactory != null) {
			customPage = pageFactory.createCustomPage(getCustomPageName());
		}
		if (customPage != null) {
			customPage.createWidgets(stack, context);
		}
	}

	@Override
	public boolean canGrabHorizontalSpace() {
		return customPage == null || customPage.canGrabHorizontalSpace();
	}

	@Override
	public String toXmlString(String indent, StringBuilder head, ParserContext context) {
		// custom pages have no HTML form
		return context.isHtmlFile() ? "" : super.toXmlString(indent, head, context);
	}

	private static class Factory extends AbstractPage.Factory {
		@Override
		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new TabularPage(tagName);
		}
	}
}

package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

/**
 * Implements a node for the <code>&lt;gep&gt;</code> XML tag to resolve the attributes and create
 * the <code>&lt;gep&gt;</code> objects in general. Attributes include the name, title, subtitle,
 * and version.
 *
 * This class is the <code>&lt;gep&gt;</code> XML element.  It possesses no parent.  For a page class
 * that has a parent element, refer to {@link Page}.
 */
class Gep extends AbstractRoot {
    protected static final String NAME = "name";
    protected static final String TITLE = "title";
    protected static final String SUBTITLE = "subtitle";
    protected static final String VERSION = "version";

    private String name;
    private String title;
    private String subtitle;

    private int flyoutPageIndex = -1;
    private int currentVersion = 0;

    static IXmlDocumentElementFactory factory = new Gep.Factory();

    private ArrayList<Popup> popupPages = null;

    private Gep() {
        super();
    }

    /**
     * Validate the GEP page.
     *
     * The <code>GEP</code> object can contain a maximum of one page marked as flyout.  The GEP
     * page is required to have one or more pages in them.
     */
    @Override
    public void validate(ParserContext context) throws XMLParseException {
        int ix = 0;

        // Determine the index of the flyout page, if any.
        flyoutPageIndex = -1;
        ix = children.size();

        while (ix-- > 0) {
            IXmlDocumentElement elem = children.get(ix);

            // If this is a page, and the page has the flyout property, then this is the resolved
            // flyout page for the GEP component.
            if (elem instanceof AbstractPage) {
                AbstractPage aPage = (AbstractPage) elem;

                if (aPage.isFlyout()) {
                    if (flyoutPageIndex < 0) {
                        flyoutPageIndex = ix;
                    }
                    else {
                        throw new XMLParseException("I found more than one <flyout> pages.  " +
                                "You may only declare one page as a \"flyout\" in any " +
                                "<"+getTagName()+"> element.");
                    }
                }
            }
        }

        // Don't allow GEP's to be empty.
        if (getPageCount() == 0) {
            throw new XMLParseException("I am unable to find any <page> definitions.  " +
                    "This <"+getTagName()+"> element must contain at least one <page> element.");
        }

        super.validate(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPageData getFlyoutPage() {
        if (flyoutPageIndex < 0) {
            return null;
        }
        return (AbstractPage) children.get(flyoutPageIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IPageData getPage(int ix) {
        IXmlDocumentElement v = null;

        if (currentVersion == 0) {
            ix = getPageCount() - ix - 1;
        }

        if (flyoutPageIndex >= 0 && flyoutPageIndex <= ix) {
            v = children.get(ix + 1);
        }
        else {
            v = children.get(ix);
        }

        if (v instanceof IPageData) {
            return (IPageData) v;
        }

        return new PageDataWrapper(v);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPageCount() {
        return children.size()
                - (flyoutPageIndex < 0 ? 0 : 1);
    }

    @Override
    protected void parseAttributes(AttributeMap am, ParserContext context)  throws XMLParseException {
        super.parseAttributes(am, context);

        IUriString value;

        value = UriString.asReadOnly.getAttribute(NAME, null, am);
        name = (value == null ? null : value.toString());

        value = UriString.asReadOnly.getAttribute(TITLE, null, am);
        title = (value == null ? null : value.toString());

        value = UriString.asReadOnly.getAttribute(SUBTITLE, null, am);
        subtitle = (value == null ? null : value.toString());

        currentVersion = (int) Validator.asInteger.getAttribute(VERSION, "0", am);
        context.setVersionNumber(currentVersion);
    }

    @Override
    protected void addAttributesStrings(StringBuilder sb, ParserContext context) {
        sb.append(context.toAttributeString(NAME, getName()));
        sb.append(context.toAttributeString(TITLE, getTitle()));
        sb.append(context.toAttributeString(SUBTITLE, getSubtitle()));
        sb.append(context.toAttributeString(VERSION, Integer.toString(context.getVersionNumber())));
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Popup children are collected in the "popupPages" list; all other children are added
     * normally.
     */
    @Override
    public void addChild(IXmlDocumentElement node) throws XMLParseException {
        if (node instanceof Popup) {
            if (popupPages == null) {
                popupPages = new ArrayList<Popup>();
            }

            popupPages.add((Popup) node);
        }
        else {
            super.addChild(node);
        }
    }

    private static class Factory extends AbstractXmlCollection.Factory {
        Factory() {
            addXmlElementFactory("page", Page.factory);
            addXmlElementFactory("properties", TabularPage.factory);	// PROPERTIES tags
        }

        @Override
        public IXmlDocumentElementFactory getFactory(String type, AttributeMap attributeMap,
                IXmlDocumentElement parent, ParserContext context)  throws XMLParseException {

            // A page with a link is handled as a tabular page.
            if (type.compareTo("page") == 0) {
                String link = attributeMap.getNamedAttribute("link", "", null);
                if (link != null) {
                    if (link.length() > 0) {
                        return TabularPage.factory;
                    }
                }
            }

            return super.getFactory(type, attributeMap, parent, context);
        }

        /**
         * Create the GEP Root instance.
         * {@inheritDoc}
         */
        @Override
        protected AbstractXmlNode createXmlDocumentElement(String tag) {
            return new Gep();
        }
    }

    /**
     * Adapts an XML node that is not itself page data to the IPageData interface; widget
     * creation is delegated to the wrapped node.
     */
    private static class PageDataWrapper implements IPageData {
        private IXmlDocumentElement p;

        private PageDataWrapper(IXmlDocumentElement page) {
            p = page;
        }

        @Override
        public IPageData dereference(Composite c, WidgetFactoryContext context) {
            return this;
        }

        @Override
        public String getName() {
            return "Page";
        }

        @Override
        public String getSubtitle() {
            return null;
        }

        @Override
        public String getTitle() {
            return "Page";
        }

        @Override
        public void createWidgets(ParentWindowStack stack, WidgetFactoryContext context) {
            p.createWidgets(stack, context);
        }

        @Override
        public void setName(String name) {
        }

        @Override
        public void setSubtitle(String newLabel) {
        }

        @Override
        public void setTitle(String newLabel) {
        }

        @Override
        public IUriBoolean getEnabled() {
            return null;
        }

        @Override
        public IUriBoolean getVisible() {
            return null;
        }

        @Override
        public boolean canGrabHorizontalSpace() {
            return p.canGrabHorizontalSpace();
        }
    }
}

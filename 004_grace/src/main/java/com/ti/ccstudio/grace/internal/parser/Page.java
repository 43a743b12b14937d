package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.actions.ReloadPageAction;
import com.ti.ccstudio.grace.ui.actions.ViewPageSourceAction;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelComposite;
import com.ti.ccstudio.grace.ui.widgets.ColorRegistry;
import com.ti.ccstudio.grace.ui.widgets.FontRegistry;
import com.ti.ccstudio.grace.ui.widgets.ImageRegistry;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/** XML page representation.
 * <pre>
 * 	&lt;page .../&gt;
 *
 * 	The page element is the top-level element of an graphics page.
 *
 * 	Attributes:
 *
 * 		bitmap:	Optional;  image to be used as a background image for the graphics page.
 *
 * 		DPI:	(integer) Optional;  dots-per-inch at which widget coordinates are given.
 *
 * 		href:	Optional;  a file whose page is shown as an instance in this page.
 * 	</pre>
 */
class Page
extends AbstractPage
{
    /** The DPI ("Dots Per Inch") value for this document if the document is
     * desired to be at other than the default scale. */
	protected int dpi = 0;

    /** The image bitmap for the page. */
	private IUriString bitmap;

    /** The source of this Page, or null if unknown. */
	protected File sourceFile;

	/** The name of the bitmap attribute. */
    protected static final String BITMAP = "bitmap";

    /** The name of the DPI attribute. */
    protected static final String DPI = "DPI";

    /** The default value for DPI. */
    protected static final int DEFAULT_DPI = 96;

    /** The native "HIMETRIC" resolution of DPI. */
    protected static final int HIMETRIC_DPI = 2540;

    /** A Page factory. */
    static IXmlDocumentElementFactory factory = new Factory();

    /**
     * Sets the ratio of pixels given in the "page" description to
     * pixels as displayed by default.  This ratio is so the graphical
     * editor can work with odd-DPI screens.  The scaling ratio is stored in the
     * 'context' parameter, which is used later during rendering.
     */
    private void setDPI(Composite container, WidgetFactoryContext context) {
        Display dpi = container.getDisplay();
        int pixelsPerInch = dpi.getDPI().x;
        if (this.dpi != 0) {
            context.setScale(pixelsPerInch / (float)this.dpi);
        } else if ((pixelsPerInch != DEFAULT_DPI) && isScalable()) {
            // if this page has no DPI, but it's scalable, then we
            // assume that it is, in fact, designed for 96 DPI
            context.setScale(pixelsPerInch/(float)DEFAULT_DPI);
        }
    }

    /**
     * Called when the page is displayed.  It's started with an absolute-positioned
     * Composite;  for each control defined in the page, a subclass is called to
     * add that control to the Composite.
     * @see com.ti.ccstudio.grace.internal.parser.AbstractXmlNode#createWidgets(ParentWindowStack, WidgetFactoryContext)
     */
	@Override
	public void createWidgets(ParentWindowStack contextStack, WidgetFactoryContext context)
	{
        // clicking on the parent gives it the focus
	    contextStack.getParent().addMouseListener(new MouseAdapter() {
	        @Override
	        public void mouseDown(MouseEvent e)
	        {
	            ((Composite)e.widget).forceFocus();
	        }
	    });

		Composite parent =
			context.getToolkit().createComposite(contextStack.getParent());

		FormLayout formLayout = new FormLayout();
		parent.setLayout(formLayout);

        setDPI(parent, context);
		context.setFontRegistry(new FontRegistry(parent));
		context.setColorRegistry(new ColorRegistry(parent));
		context.setImageRegistry(new ImageRegistry(parent));

		// create the adapter that manages the children
		ModelComposite composite =
		    new ModelComposite(parent, context.getModelContext(), context.getFileLocator(), context.getImageRegistry());

		if (WidgetFactoryContext.isGraceDevToolsEnabled()) {
		    context.getContextMenuActions().add(new ViewPageSourceAction(this.sourceFile));
		    if (context.getReloadListener() != null) {
		        context.getContextMenuActions().add(new ReloadPageAction(context.getReloadListener(), this.sourceFile));
		    }
		}
		composite.addPopupContextMenu(context.getContextMenuActions(), context.getContextMenuHandler());

		if (this.bitmap != null) {
		    composite.addBitMap(0,
		                        0,
		                        0,
		                        0,
		                        null,
                                null,
                                null,
		                        this.bitmap,
		                        null,
		                        null,
		                        context.getBindingContext());
		}

		// render contained widgets or labels into model composite parent
		context.setHotlinkContainer(composite);
		super.createWidgets(new ParentWindowStack(parent), context);

		composite.refreshBackgroundImage();
	}

	/** Creates a page node for the document parser. */
	protected Page(String tagName)
	{
		super(tagName);
		this.children = new ArrayList<IXmlDocumentElement>(5);
	}

    /**
     * Parses attributes of the page element.
     * @see AbstractXmlNode#parseAttributes(AttributeMap, ParserContext)
     */
	@Override
	protected void parseAttributes(AttributeMap attributes, ParserContext context)
	    throws XMLParseException
	{
		super.parseAttributes(attributes, context);
		this.bitmap = UriString.asImageFile.getAttribute(BITMAP, null, new String[] { "image" }, false, attributes);
		Validator.asString.getAttribute("flyout", null, null, false, attributes);
		this.dpi = (int)Validator.asInteger.getAttribute(DPI, "0", attributes); // default is zero: use screen DPI
		UriString.asReference.getAttribute("link", null, attributes);
		IUriString uriString = UriString.asFile.getAttribute(Instance.HREF, null, new String[] { "instance" }, true, attributes);
		if (uriString != null) {
		    Instance instance = new Instance();
		    instance.parseAttributes(attributes, context);
		    addChild(instance);
		}

		// remember the file for later
		this.sourceFile = context.getFilename();
	}

	/**
	 * Dereference *only* "instance" and "html" children
	 * @see com.ti.ccstudio.grace.internal.parser.AbstractXmlNode#dereference(org.eclipse.swt.widgets.Composite, com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext)
	 */
	@Override
	public IPageData dereference(Composite container, WidgetFactoryContext context)
	{
	    for (IXmlDocumentElement element: this.children) {
	        if (element instanceof Instance)
	        {
	            IPageData referencedPage = ((Instance)element).dereference(container, context);
	            if ((this.children.size() != 1) && !(referencedPage instanceof ErrorPage))
	            {
	                // there is another child, and this Instance represented
	                // a valid page, so skip this instance and use the other children
	                continue;
	            }

	            // there are no other pages, and/or we had a problem with this instance;
	            // return this one instance for its error message
	            return referencedPage;
	        }
	        else if (element instanceof Html)
	        {
	            setDPI(container, context);
	            return ((Html)element).dereference(container, context);
	        }
	    }
	    return super.dereference(container, context);
	}

    /**
     * Checks all the graphics on the page, and determines if the graphics should scale or not.
     * @return True if every bitmap scales and the page has no background bitmap.
     */
    private boolean isScalable()
    {
        for (IXmlDocumentElement child: this.children) {
            if (child instanceof Bitmap)
            {
                if (!((Bitmap)child).isScalable()) {
                    return false;
                }
            }
        }
        if (this.bitmap != null) return false;
        return true;
    }

    /**
     * @return The number of dots-per-inch.  Returns the default value if the value
     * was not specified in the graphics page.
     */
    public int getDPI()
    {
        return this.dpi == 0 ? DEFAULT_DPI : this.dpi;
    }

    /**
     * Sets the number of dots-per-inch to this exact value.
     */
    public void setDPI(int value)
    {
        this.dpi = value;
    }

    /**
     * Called by toXmlString to construct the attributes part of the tag.
     * @param s the string buffer to append the attributes on to, this needs
     * to start with a space
     */
    @Override
    protected void addAttributesStrings(StringBuilder s, ParserContext context)
    {
        super.addAttributesStrings(s, context);

        if (!context.isHtmlFile())
        {
            if (this.dpi != 0 ) {
                s.append(context.toAttributeString(DPI, Integer.toString(this.dpi)));
            }
            s.append(context.toAttributeString(BITMAP, this.bitmap));
        }
    }

    /**
     * Gets the bitmap tag
     * @return the background bitmap
     */
    public IUriString getBitmap() {
        return this.bitmap;
    }

    /**
     * Sets the bitmap tag
     * @param value the background bitmap
     */
    public void setBitmap(IUriString value) {
        this.bitmap = value;
    }

    /**
     * Performs a check (validation) on the XML node and each of its children.
     * @exception XMLParseException An exception is generated if the node or any of its children
     * contains erroneous or ill-formed data.
     */
    @Override
    public void validate(ParserContext context) throws XMLParseException
    {
        if (this.children.size() > 1) {
            for (IXmlDocumentElement child: this.children) {
                if ((child instanceof com.ti.ccstudio.grace.internal.parser.Html) || (child instanceof com.ti.ccstudio.grace.internal.parser.Instance)) {
                    StringBuffer msg = new StringBuffer();
                    msg.append("<form><p>The &lt;");
                    msg.append(getTagName());
                    msg.append("&gt; element may contain only a single &lt;");
                    msg.append(child.getTagName());
                    msg.append("&gt; child.  Please remove this child, or remove all the other children.</p></form>");
                    throw new XMLParseException(msg.toString());
                }
            }
        }
        super.validate(context);
    }

    /**
     * {@inheritDoc}
     * For HTML output, the page body is written to its own HTML file
     * (with a JSON file of bindings), and a page link is returned.
     */
    @Override
    public String toXmlString(String indent, StringBuilder result, ParserContext context)
    {
        if (context.isHtmlFile())
        {
            if ((this.children.size() != 1) || !(this.children.get(0) instanceof Instance))
            {
                try
                {
                    File file = new File(context.getFilename().getParentFile(), getHtmlSourceFilename(context.getFilename()));

                    StringBuilder html = new StringBuilder();
                    ParserContext htmlContext = ParserContext.createHtmlContext(file);
                    String htmlString = getTagBody("\t", html, htmlContext);
                    String styles = null;
                    String js = null;
                    if (htmlContext instanceof HtmlParserContext) {
                        styles = ((HtmlParserContext)htmlContext).getStyles();
                        js = ((HtmlParserContext)htmlContext).getJavaScript();
                    }
                    HtmlDocumentFactory.copyTemplateFile(html.toString(), styles, js, htmlString, file);
                    
                    if (htmlContext instanceof HtmlParserContext) {
                        String htmlPath = file.getPath();
                        String jsonFileName = (htmlPath.endsWith(".html") ? htmlPath.substring(0, htmlPath.length() - 5) : htmlPath) + ".json";
                        FileWriter myWriter = new FileWriter(new File(jsonFileName));
                        try {
                            myWriter.write(((HtmlParserContext)htmlContext).getJsonBindings());
                            myWriter.flush();
                        } finally {
                            myWriter.close();
                        }
                    }
                }
                catch (IOException e)
                {
                    throw new UncheckedIOException(e);
                }
            }

            // put the page link on the page
            AbstractControl.toDojoStringHelper("A", getPageName(), result, context);
            StringBuilder s = new StringBuilder(indent);
            s.append("<td style=\"width: 1px; height: 1px;\"><a class=\"pagelink\" target=\"linksFrame\" onclick=\"grace.activePage.set(this);\"");
            int lengthBeforeOnClick = s.length();
            addAttributesStrings(s, context);
            int found = s.indexOf(" onclick=\"", lengthBeforeOnClick);
            if (found > 0)
            {
                s.replace(found, s.indexOf("\"", found + " onclick=\"".length())+1, "");
            }

            s.append(">");

            s.append("</a></td>");
            return s.toString();
        }

        return super.toXmlString(indent, result, context);
    }

    @Override
    protected String getTagBody(String indent, StringBuilder result, ParserContext context)
    {
        // called only for its effect on the context; the result is not used
        context.toAttributeString(DPI, getDPI());
        return super.getTagBody(indent, result, context);
    }

    /** @see Page#factory */
    protected static class Factory
    extends AbstractPage.Factory
    {
        /** Factory that creates instances representing the page control.
         * This constructs defined factories for nodes that are valid sub-nodes. */
        protected Factory()
        {
            addXmlElementFactory("control", Control.factory);
            addXmlElementFactory("instance", Instance.factory);
            addXmlElementFactory("color",       Color.factory);
            addXmlElementFactory("html",        Html.factory);
        }

        /**
         * @param tagName The name of the tag to parse.
         * @return A Page document element
         */
        @Override
        protected AbstractXmlNode createXmlDocumentElement(String tagName)
        {
            return new Page(tagName);
        }
    }
}

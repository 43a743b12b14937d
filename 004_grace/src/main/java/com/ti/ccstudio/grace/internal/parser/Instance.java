package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.data.ChainedFileLocator;
import com.ti.ccstudio.grace.data.ModelFileLocator;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.data.PageDataCache;
import com.ti.ccstudio.grace.internal.data.PageDataParser;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelReloadableFile;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;
import java.util.HashMap;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Widget;

/** Instance of a graphics page defined in another file.
 * <p>
 * The href attribute names the file holding the page definition, and
 * the optional alt attribute names a fallback file used when the href
 * file is missing or broken.  At render time the referenced file is
 * parsed and its first page is displayed in place of this node.
 */
class Instance
extends AbstractXmlNode
implements DisposeListener
{
    /** The values of an "href" attribute. */
    private IUriString href;

    /** The values of an "alt" attribute. */
    private IUriString alt;

    /** The reloadable href files, keyed by the widget they were created for. */
    private HashMap<Widget,ModelReloadableFile> hrefBindings;

    /** The caches the data for pages that are parsed.  This is used so
     * we only have to parse a referenced file once. */
    private PageDataCache pageDataFactory = new PageDataCache(1);

	/** Attribute name for href. */
	protected final static String HREF = "href";

    /** Attribute name for alt. */
    protected final static String ALT = "alt";

    /** Factory for creating this Instance node during parsing. */
    final static IXmlDocumentElementFactory factory = new Factory();

    /**
     * Creates an Instance node with no attributes.  The attributes
     * are filled later.
     */
	Instance()
	{
	    this.hrefBindings = new HashMap<Widget,ModelReloadableFile>();
	}

	/**
	 * Parses the href and alt attributes of the instance.
	 * @see AbstractXmlNode#parseAttributes(AttributeMap, ParserContext)
	 * */
	@Override
	public void parseAttributes(AttributeMap map, ParserContext context)
	    throws XMLParseException
	{
	    this.href = UriString.asFile.getAttribute(HREF, "<required>", map);
	    this.alt  = UriString.asFile.getAttribute(ALT,  null, map);
        if (this.alt != null) {
            String s = this.alt.toString();
            if (!UriUtility.isFile(s) && UriUtility.isURI(s)) {
                StringBuilder sb = new StringBuilder();
                sb.append(map.composeInvalidAttributeErrMsg(ALT));
                sb.append("  To be honest, I was expecting it to start with \"");
                sb.append("file:");
                throw new XMLParseException(sb.toString());
            }
        }
	}

	@Override
	protected void addAttributesStrings(StringBuilder s, ParserContext context)
	{
        s.append(context.toAttributeString(HREF,  this.href));
        s.append(context.toAttributeString(ALT, this.alt));
	}

    /**
     * Given the two files, where one is only a fallback value,
     * this finds a graphics page or returns an error.
     * @param file the primary file
     * @param fallback the fallback file in case the primary file is broken
     * @param context widget context
     * @return the found page
     */
    IPageData getReferencedPage(ModelReloadableFile file, ModelReloadableFile fallback, WidgetFactoryContext context) {
        IPageData result;
        File newFile = file.getFile();
        if (newFile == null) {
            return new MessagePage("Waiting for validation to complete ...");
        }
        if ((fallback != null) && !newFile.exists()) {
            return getReferencedPage(fallback, null, context);
        }

        // we have a valid file, parse and display it
        try {
            ModelFileLocator fileLocator = new ModelFileLocator(newFile, context.getModelContext());
            PageDataParser pageDataParser = this.pageDataFactory.getParser(newFile, fileLocator);
            if ((pageDataParser != null) && (pageDataParser.getPageCount() > 0))
            {
                context.setFileLocator(new ChainedFileLocator(fileLocator, context.getFileLocator()));
                result = pageDataParser.getPage(0);
            }
            else
            {
                throw new XMLParseException(composeNoPagesErrMsg());
            }
        } catch (XMLParseException xmlException) {
            if (fallback != null) {
                return getReferencedPage(fallback, null, context);
            }
            result = new ErrorPage(newFile, xmlException);
        }
        return result;
    }

    /**
     * Locates the page definition, and then dereferences that page definition.
     * @param container Where to put the controls.
     * @param context An explicit stack of contexts.
     */
    IPageData dereference(Composite container, WidgetFactoryContext context)
    {
        IPageData result;
        ModelReloadableFile file = this.hrefBindings.get(container);
        if (file == null)
        {
            file = new ModelReloadableFile(context, this.href);
            container.addDisposeListener(this);
            this.hrefBindings.put(container, file);
        }

        ModelReloadableFile fallbackFile = this.alt == null ? null :new ModelReloadableFile(context, this.alt);
        result = getReferencedPage(file, fallbackFile, context);
        if (result != null) {
            result = result.dereference(container, context);
        }
        if (fallbackFile != null) {
            fallbackFile.dispose();
        }

        return result;
    }

    /** @return Returns the error message when the file has no pages in it. */
    private String composeNoPagesErrMsg()
    {
        StringBuilder s = new StringBuilder();
        s.append("The file \"");
        s.append(this.href);
        s.append("\"");
        s.append(" does not appear to have any graphical pages defined in it.");
        s.append("  I was expecting to find at least one <page> definition.");
        return s.toString();
    }

    /**
     * Creates the widget(s) contained in this node.
     * @param contextStack The stack of composites to use as the parent.
     * @param context The context that describes the controls to be created, including fonts and colors and other resources.
     */
    public void createWidgets(ParentWindowStack contextStack, WidgetFactoryContext context)
    {
        Composite parent = contextStack.getParent();
        IPageData page = dereference(parent, context);
        page.createWidgets(contextStack, context);
    }

    /**
     * Called whenever one of the widgets used by this Instance
     * is disposed.
     */
    public void widgetDisposed(DisposeEvent e)
    {
        ModelReloadableFile reloadableFile = this.hrefBindings.remove(e.widget);
        if (reloadableFile != null)
        {
            reloadableFile.dispose();
        }
    }

    /** @return The href or relative path of the model page to be loaded. */
    IUriString getHref()
    {
        return this.href;
    }

    /** @return The fallback path of the model page to be loaded. */
    IUriString getAlt()
    {
        return this.alt;
    }

    /**
     * Returns this Instance object represented as an HTML iFrame.
     */
    @Override
    public String toXmlString(String indent, StringBuilder result, ParserContext context)
    {
        String answer;
        if (context.isHtmlFile())
        {
            StringBuilder s = new StringBuilder(indent);
            s.append("<div style=\"position:fixed; left:0; top:0; width: 100%; height: 100%;\">\n");
            s.append(indent);
            s.append("\t<iframe name=\"linksFrame\" frameborder=\"no\"");
            s.append(context.toAttributeString("src", this.href));
            s.append(" ></iframe>\n");
            s.append(indent);
            s.append("</div>");
            answer = s.toString();
        }
        else
        {
            answer = super.toXmlString(indent, result, context);
        }

        return answer;
    }

	/** Factory that creates instances. */
	protected static class Factory
	extends AbstractXmlNode.Factory
	{
    	/**
    	 * @param tagName The name of the tag to parse.
    	 * @return The XML node.
    	 */
	    @Override
	    protected AbstractXmlNode createXmlDocumentElement(String tagName)
	    {
    		return new Instance();
    	}
	}
}

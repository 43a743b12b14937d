package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/** XML image element.
 * <pre>
 * 	&lt;img href="file:..." align="..." alt="file:..."/&gt;
 *
 * 	This element defines an image, which is to be used in a button, tab label, etc.
 *
 * 		Attributes:
 * 			href: Required; the "file:" location of the image.
 * 			align: Optional; the alignment of the image.
 * 			alt: Optional; a "file:" location of an alternate image, used when the href image cannot be found.
 * </pre>
 */
class Img
extends AbstractXmlNode
{
	/** The href attribute of <img/> nodes. */
	protected final static String HREF = "href";

	/** The alignment of the image within the page. */
	protected final static String ALIGN = "align";

	protected final static String ALT = "alt";

	/** The location of the image. */
	private String href;

	/** The image alignment. */
	private String align;

	private String alt;

	/** The href found to point to an image that exists */
	private String foundHref;

	static IXmlDocumentElementFactory factory = new Factory();

	/**
	 * XML image element.
	 */
	private Img()
	{}

    /**
     * An image creates no widgets of its own.
     */
    public void createWidgets(ParentWindowStack contextStack, WidgetFactoryContext context)
    {}

    /**
     * @see com.ti.ccstudio.grace.internal.parser.AbstractXmlNode#parseAttributes(AttributeMap, ParserContext)
     */
    @Override
    protected void parseAttributes(AttributeMap attributes, ParserContext context)
    throws XMLParseException
    {
        super.parseAttributes(attributes, context);

        this.href = Validator.asString.getAttribute(HREF, "<required>", attributes);
        this.align = Validator.asString.getAttribute(ALIGN, null, attributes);

        this.alt = Validator.asString.getAttribute(ALT, null, null, false, attributes);
        if (!UriUtility.isFile(this.href) && UriUtility.isURI(this.href))
        {
            attributes.throwValidationException("I do not recognize the href in <img>.  To be honest, I was expecting it to begin with \"file:\";  for example, <img href=\"file:images/icon.gif\"/>.");
        }

        if ((this.alt != null) && !this.alt.equals(""))
        {
            if (!UriUtility.isFile(this.alt) && UriUtility.isURI(this.alt))
            {
                attributes.throwValidationException("I do not recognize the alt attribute in <img>.  To be honest, I was expecting it to begin with \"file:\";  for example, <img href=\"...\" alt=\"file:images/icon.gif\"/>.");
                    }
        }

        // resolve the image path: try the href, then the alt;
        // a missing href is reported unless the alt is found
        this.foundHref = null;
        File f;

        f = new File(UriUtility.getPath(this.href));
        f = context.getAbsolutePath(f);
        if (f.exists())
        {
            this.foundHref = this.href;
        }
        else
        {
            if ((this.alt != null) && (this.alt.length() > 0))
            {
                f = new File(UriUtility.getPath(this.alt));
                f = context.getAbsolutePath(f);
                if (f.exists())
                {
                    this.foundHref = this.alt;
                    return;
                }
                else
                {
                    throw new XMLParseException(context.composeFileNotFoundErrMsg(UriUtility.getPath(this.alt)));
                }
            }

            f = new File(UriUtility.getPath(this.href));
            attributes.throwValidationException(context.composeFileNotFoundErrMsg(f));
        }
    }

    /**
     * @see com.ti.ccstudio.grace.internal.parser.AbstractXmlNode#addAttributesStrings(StringBuilder, ParserContext)
     */
    @Override
    protected void addAttributesStrings(StringBuilder s, ParserContext context)
    {
        super.addAttributesStrings(s, context);
        s.append(context.toAttributeString(ALIGN,  this.align));
        s.append(context.toAttributeString(HREF, this.foundHref));
    }

    /**
     * Returns the string that locates the image file.  This is
     * either the href or the alt attribute.
     * @return The relative path to the image, as found in the XML tags.
     */
    String getHref()
    {
        return this.foundHref;
    }

    /**
     * Creates an image from the found href.  (The caller should save the
     * image and dispose of it when done.)
     * @param locator A file locator that is used to translate the relative href to
     * full path.
     * @return The image loaded from disk.
     */
    Image createImage(IFileLocator locator)
    {
        URL u = locator.getAbsoluteURL(UriUtility.getPath(this.foundHref));
        return ImageDescriptor.createFromURL(u).createImage();
    }

	/** Factory that creates the XML nodes. */
	private static class Factory
	extends AbstractXmlNode.Factory
	{
    	/**
    	 * @param tagName The name of the tag to parse.
    	 * @return The XML node.
    	 */
    	@Override
    	public AbstractXmlNode createXmlDocumentElement(String tagName)
    	{
    		return new Img();
    	}
	}

}

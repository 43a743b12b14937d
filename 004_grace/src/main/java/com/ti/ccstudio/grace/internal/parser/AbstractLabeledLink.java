package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.StringLiteral;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.databinding.UriString;

/**
 * This class provides common functionality for {@link AbstractLabel} 
 * implementations that include link attributes.
 */
abstract class AbstractLabeledLink extends AbstractLabel {

	protected abstract static class Factory extends AbstractControl.Factory {
	}
	
	/** The link target. */
	protected IUriString     link;
	
	/** The name of the page to link to. */
	protected IUriString     page;
	
	protected static final String LINK    = "link";
	protected static final String PAGE    = "page";
	
	/**
	 * This class cannot be instantiated directly.
	 */
	protected AbstractLabeledLink() {
		super();
	}

	/**
	 * As overriden by link-based components, this method reads the link and page 
	 * data of the instance.
	 * @param attrs The attributes from the instance declaration from the GSD file.
	 * @throws XMLParseException Occurs when an attribute is declared in the GSD file 
	 * with an invalid value that could not be parsed.
	 */
	@Override
	protected void parseAttributes(
		final AttributeMap attrs, 
		final ParserContext context) throws XMLParseException {
		super.parseAttributes(attrs, context);
		this.link = UriString.asLink .getAttribute(LINK, null, attrs);
		this.page = UriString.asReadOnly.getAttribute(PAGE, null, attrs);

		attrs.explicitlyDisallowAttribute("display");
	}

	/**
	 * Copies the string values of the link-based component including any link or page 
	 * name and their values into the specified buffer.
	 * @see com.ti.ccstudio.grace.internal.parser.AbstractControl#addAttributesStrings(StringBuilder, ParserContext)
	 */
	@Override
	protected void addAttributesStrings(
		final StringBuilder builder, final ParserContext context) {
    	if (context.isHtmlFile()) {
	    	String pageLocation = null;
	    	String attributeName = (this instanceof HyperLink || this instanceof HotSpot) ? "href" : LINK;
	    	if (page != null) {
	    		String pageString = page.toString();
	    		if (UriUtility.isValue(pageString) == false) {
	    			pageLocation = AbstractPage.getTrimmedPageName(pageString);
	    		}
	    	}
	    	
	    	if (link != null) {
	    		String linkString = link.toString();
	    		if (UriUtility.isValue(linkString)) {
	    			if (pageLocation != null) {
		    			linkString += " + '#" + pageLocation + "'";
		    		} else if (page != null){
		    			linkString += " + (" + UriUtility.getPath(page.toString()) + ")";
		    		}
		        	builder.append(context.toAttributeString(attributeName, new StringLiteral(linkString)));
	    		} else if (!UriUtility.isReference(linkString)  && UriUtility.isURI(linkString)) {
	    			// An absolute link outside of this instance
					if (UriUtility.isLiteral(linkString)) {
						linkString = UriUtility.getPath(linkString);
					}
					builder.append(context.toAttributeString(attributeName, linkString));
    			} else {
	    			// This is a relative reference - Assumes pages are in <pagename>/index.html
		    		linkString = "../" + UriUtility.getPath(linkString) + "/index.html";
		    		if (pageLocation != null) {
		    			linkString += "#" + pageLocation;
		    		}
		    		if (context.getFilename() != null && (context.getFilename().getParent().endsWith("\\gui\\pages") || context.getFilename().getParent().endsWith("/gui/pages"))) {
		    			linkString = "../" + linkString;
		    		}
		        	builder.append(context.toAttributeString(attributeName, linkString));
	    		}
	    	} else if (pageLocation != null) {
	    		String reference = "#" + pageLocation;
				builder.append(context.toAttributeString(attributeName, reference));
	    	}
	    	if (link != null || pageLocation != null) {
    			if  (attributeName.compareTo("href") == 0) {
    				builder.append(context.toAttributeString("target", "_top"));
    			}
	    	}
    	} else {
	    	if (link != null && !UriUtility.isURI(link.toString())) {
	        	builder.append(context.toAttributeString(LINK, "ref:"+link.toString()));
	        } else {
	        	builder.append(context.toAttributeString(LINK, link));
	        }
    	}
    	if (!context.isHtmlFile()) {
	        builder.append(context.toAttributeString(PAGE, page));
    	}
        super.addAttributesStrings(builder, context);
    }

    /**
     * 
     * {@inheritDoc}
     * <p>This method returns the GUID of the link, if one exists.</p>
     */
    @Override
    protected String getTooltipGuid() {
        return link == null ? null : link.getGuid();
    }

}

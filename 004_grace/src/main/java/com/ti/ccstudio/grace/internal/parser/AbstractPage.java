package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.databinding.UriUtility;
import com.ti.ccstudio.grace.internal.databinding.FileExistsOperator;
import com.ti.ccstudio.grace.internal.databinding.UriBoolean;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.ui.actions.ConvertToHtmlActionDelegate;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

/**
 * This class parses a Page or Flyout from the GSD file.
 */
public class AbstractPage extends AbstractXmlCollection implements IPageData {
	
    protected static final String NAME      = "name";
    protected static final String TITLE     = "title";
    protected static final String SUBTITLE  = "subtitle";
    protected static final String FLYOUT    = "flyout";
    protected static final String VISIBLE   = "visible";
    protected static final String ENABLED   = "enabled";
	protected static final String ID        = "id";

	
	private String name;
	private String title;
	private String subtitle;
	private IUriBoolean visible;
    private IUriBoolean enabled;
    private boolean flyout;
    private String id;
	
	@Override
	protected void parseAttributes(AttributeMap attrs, ParserContext context) throws XMLParseException {
    	id = Validator.asString.getAttribute(ID, null, attrs);
        super.parseAttributes(attrs, context);
        
        final IUriString uriName = UriString.asReadOnly.getAttribute(NAME, null, attrs);
        this.name = uriName == null ? null : uriName.toString();
                
        final IUriString uriTitle = UriString.asReadOnly.getAttribute(TITLE, null,  new String[] {"description"}, true, attrs);
        this.title = uriTitle == null ? null : uriTitle.toString();
                
        final IUriString uriSubtitle = UriString.asReadOnly.getAttribute(SUBTITLE, null, attrs);
        this.subtitle = uriSubtitle == null ? null : uriSubtitle.toString();
        
        this.enabled  = UriBoolean   .asReadOnly.getAttribute(ENABLED, null, attrs);
        this.visible  = UriBoolean   .asReadOnly.getAttribute(VISIBLE, null, attrs);
	}

	protected abstract static class Factory extends AbstractXmlCollection.Factory {
	}

	/**
	 * Creates a page or flyout in the list.
	 * @param elementName The name of the element that triggered the creation of
	 * this instance, which MAY be PAGE or FLYOUT
	 */
	protected AbstractPage(final String elementName) {
		flyout = (elementName.compareTo(FLYOUT) == 0);
	}

	/**
	 * Returns the name of the page or flyout, which describes the destination
	 * or user interface of it.
	 * @return See above.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the subtitle for the page or flyout.
	 * @return See above.
	 */
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Returns the human-readable title for the page or flyout.
	 * @return See above.
	 */
	public String getTitle() {
		return title;
	}


	
	//========================== IXmlDocumentElement ==========================
	
	@Override
	public String getTagName() {
        return flyout ? FLYOUT : "page";
    }

	@Override
	protected void addAttributesStrings(
		final StringBuilder output, final ParserContext context) {
    	output.append(context.toAttributeString(ID, id));
		
		if(context.isHtmlFile()){
			
			output.append(context.toAttributeString("data-dojo-type", "gc.dijit.A"));
			output.append(context.toAttributeString("label", UriString.create(this.getName())));
			output.append(context.toAttributeString("tooltip", UriString.create(this.getTitle())));
			
	    	if (children.size() == 1 && children.get(0) instanceof Instance) {
	    		IUriString href = ((Instance)children.get(0)).getHref();
	    		if (href != null && UriUtility.isValue(href.toString())) {
		    		String pageName = getPageName();
		    		pageName = pageName.replaceAll("[\\-+=*/\\&!:;$@]", "_");
		    		String onPlay = "on" + pageName + "Changed";
		    		((HtmlParserContext)context).addJsonOption("inPreProcessingFunction", onPlay);

		    		output.append(context.toAttributeString("href", href));

		    		StringBuilder javascript = new StringBuilder();
		    		javascript.append("\t\tvar ");
		    		javascript.append(onPlay);
		    		javascript.append(" = function(newHref) {\n");
		    		javascript.append("\t\t\tgrace.activePage.onPageLocationChanged(\"");
		    		javascript.append(pageName);
		    		javascript.append("\", newHref);\n");
		    		javascript.append("\t\t\treturn newHref;\n");
		    		javascript.append("\t\t}\n");
		    		((HtmlParserContext)context).addJavaScript(javascript.toString());
	    		} else if (href != null) {
	    			String filename = UriUtility.getPath(href.toString());
	    			output.append(context.toAttributeString("href", ConvertToHtmlActionDelegate.convertFilenameToHtml(new File(filename), false)));
	    		}
	    	} else {
	    		String filename = context.getFilename().getPath(); // already the HTML output: the page files sit beside it

				output.append(context.toAttributeString("href", getHtmlSourceFilename(new File(filename))));
			}
    	} else {
	    	output.append(context.toAttributeString(NAME, getName()));
	    	output.append(context.toAttributeString(TITLE, getTitle()));
	    	output.append(context.toAttributeString(SUBTITLE, getSubtitle()));
    	}
	    	
        output.append(context.toAttributeString(ENABLED, enabled));
        output.append(context.toAttributeString(VISIBLE, visible));
    }
	
	//============================== IPageData ==============================

	@Override
	public IPageData dereference(Composite parent, WidgetFactoryContext container) {
		return this;
	}

	/**
	 * Return whether this page element was a flyout or page.
	 */
	public boolean isFlyout(){
		return flyout;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public IUriBoolean getVisible() {
		if (visible == null && children.size() == 1 && children.get(0) instanceof Instance) {
			// A page with a single instance uses the existence of the file as the visibility signal
			Instance child = (Instance) children.get(0);
			
			if (child.getAlt() == null) {
				IUriString reference = child.getHref();
				if (reference != null) {
					return new FileExistsOperator(reference);
				}
			}
		}
		return visible;
	}
	
	public IUriBoolean getEnabled() {
		return enabled;
	}
	
	public String getID() {
		return id;
	}	
	
	static String getTrimmedPageName(String name) {
				
		if (UriUtility.isURI(name)) {
			name = UriUtility.getPath(name);
		}
		
		int pos = name.lastIndexOf('.');
		if(pos >= 0 && (pos + 1) < name.length()) {
			name = name.substring(pos + 1);
		}
		name = name.replace('/', '_');
		// Perform a simple encode of name removing special characters
		name = name.replaceAll("[ <>#%\"\\{\\}\\|\\^~\\[\\]`\\\\]", "");
		return name;
	}
	
	protected String getPageName() {
		String pageName = this.getName();
		if (pageName == null) {
			pageName = this.getID();
			if (pageName == null) {
				pageName = "unknown";
			}
		}
		pageName = getTrimmedPageName(pageName);
		return pageName;
	}
	
	protected String getHtmlSourceFilename(File fileName) {
		String overviewName = fileName.getName();
		String folderName = fileName.getParent();
		// Add _Overview tag to filename if it is not already in the GUI folder
		if (!overviewName.endsWith(".html") || (folderName != null && !(folderName.endsWith("gui")))) {
			overviewName = overviewName.replace(".html", "_Overview.xml");
			overviewName = overviewName.replace(".xml", ".html");
		}
		String name = getPageName();
		// add _Name tag to filename
		overviewName = overviewName.replace(".html", "_" + name + ".html");

		return overviewName;
	}
}

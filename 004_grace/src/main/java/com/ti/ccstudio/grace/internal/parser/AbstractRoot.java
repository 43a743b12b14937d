/*
 * Writes the root of the page list. For HTML output with more than one linked page, it wraps the
 * page links in a full-window table whose lower cell holds an iframe named linksFrame. It also
 * registers startup JavaScript that passes the frame id to grace.activePage.initialize. With one
 * linked page it emits only the first non-tabular page's body, and outside HTML it uses the parent
 * serialization.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.internal.data.IPageList;

import java.util.Iterator;

/**
 * This class is a multiplexer to different types of pages.  
 */
abstract class AbstractRoot extends AbstractXmlCollection implements IPageList {
	
	@Override
    public String toXmlString(
        final String indent, final StringBuilder output, final ParserContext context) {
    	if (context.isHtmlFile()) {
    		// Tabular pages do not count towards the number of linked pages
    		int numPages = getPageCount();
    		if (numPages > 1) { 
    			// Counts down over every page index, subtracting one per TabularPage; three pages
    			// with one tabular leave two, so the table path is still taken.
    			for (int i = numPages; i-- > 0;) {
    				if (getPage(i) instanceof TabularPage) {
    					numPages--;
    				}
    			}
    		}
    		if (numPages > 1) {
	    		StringBuilder body = new StringBuilder(indent);
	    		body.append("<div style=\"position:fixed; left:0; top:0; width: 100%; height: 100%;\">\n");
	    		
	    		body.append(indent);
	    		body.append("\t<table style=\"width: 100%; height: 100%\">\n");
	    		body.append(indent);
	    		body.append("\t\t<tbody>\n");
	    		body.append(indent);
	    		body.append("\t\t\t<tr style=\"white-space: nowrap\">");
	    		String linksIndent = indent + "\t\t\t\t";
	    		body.append(getTagBody(linksIndent, output, context));
	    		body.append(indent);
	    		body.append("\t\t\t\t<td style=\"width: 100%; height: 1px;\"></td>\n");
	    		body.append(indent);
	    		body.append("\t\t\t</tr><tr>\n");
	    		body.append(indent);
	    		body.append("\t\t\t\t<td colspan=\"");
	    		// The lower cell spans one column per linked page plus the filler cell, so two
	    		// linked pages give colspan 3.
	    		body.append(numPages + 1);
	    		body.append("\" style=\"width: 100%; height:100%;\">\n");
	    		body.append(indent);
	    		body.append("\t\t\t\t\t<iframe name=\"linksFrame\" id=\"linksFrame\" frameborder=\"no\"");
	    		
	    		// Finds the first id attribute anywhere in the body built so far, links included.
	    		// The substring keeps both quotes, so id="linksFrame" yields the JavaScript
	    		// literal "linksFrame".
	    		int idIndex = body.indexOf("id=\"");
	    		
	    		StringBuilder javascript = new StringBuilder();
	    		javascript.append("\t\trequire([\"dojo/ready\"], function(ready) {\n");
	    		javascript.append("\t\t\tready(function() {\n");
	    		javascript.append("\t\t\t\tgrace.activePage.initialize(\"linksFrame\", ");
	    		if (idIndex > 0) {
	    			idIndex += "id=\"".length();
	    			javascript.append(body.substring(idIndex - 1, body.indexOf("\"", idIndex) + 1));
	    		} else {
	    			javascript.append("null");
	    		}
	    		javascript.append(");\n");
	    		javascript.append("\t\t\t});\n");
	    		javascript.append("\t\t});\n");
	    		((HtmlParserContext)context).addJavaScript(javascript.toString());

	    		// The iframe tag is closed only after its id has been read for the script.
	    		body.append(" ></iframe>\n");
	    		body.append(indent);
	    		body.append("\t\t\t\t</td>\n");
	    		body.append(indent);
	    		body.append("\t\t\t</tr>\n");
	    		body.append(indent);
	    		body.append("\t\t</tbody>\n");
	    		body.append(indent);
	    		body.append("\t</table>\n");
	    		body.append(indent);
	    		body.append("</div>");
	    		
	        	return body.toString();
    		} else {
        		// Only the first non-tabular page is generated.
    			for (IXmlDocumentElement child : children) {
    				// Tabular pages are skipped; if no other page exists, the root's own body is
    				// emitted after the loop.
    				if (child instanceof AbstractPage && !(child instanceof TabularPage)) {
    					return ((AbstractPage)child).getTagBody(indent, output, context);
    				}
    			}
    		}
    		return getTagBody(indent, output, context);
        } else {
            return super.toXmlString(indent, output, context);
        }
    }
}

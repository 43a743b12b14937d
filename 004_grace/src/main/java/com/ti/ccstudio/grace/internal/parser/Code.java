package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.StyledTextContextMenu;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.util.ArrayList;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Menu;

/**
 * Handles the following:
 * <table border="1">
 * 		<tr> <th>Element</th> <td>  <code>&lt;code&gt;</code></td></tr>
 * 		<tr valign=top> <th>Class(es) Generated</th> <td><span class="gen_uielement_name">StyledText</span></td></tr>
 *</table>
 * 
 */
public class Code extends AbstractXmlTextNode {

	static Factory factory = new Factory();

	private Code() {};

	/**
	 * 
	 * @param parent
	 * @param factoryContext
	 */
	public void createWidgets(ParentWindowStack parent, WidgetFactoryContext factoryContext) {
		final StyledText widget =
				new StyledText(parent.getParent(), SWT.MULTI);
		factoryContext.getToolkit().adapt(widget);
		String text = getText();
		widget.setText(text);
		widget.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) { /* No action on focus gained */ }

			public void focusLost(FocusEvent e) {
				// Clears any selection when focus leaves, so no highlight stays on the read-only
				// text.
				widget.setSelection(0, 0);
			}

		});
		widget.setFont(JFaceResources.getTextFont());
		widget.setEditable(false);
		// Stops one short of the last character so charAt(i + 1) stays in range; for empty text
		// end is -1 and nothing is styled.
		int end = text.length() - 1;
		Color gray = factoryContext.convertColor(factoryContext.createColor("#006000")); //$NON-NLS-1$
		for (int i = 0; i < end; i++) {
			if (text.charAt(i) == '/') {
				if (text.charAt(i + 1) == '/') {
					// A // comment is colored up to, but not including, the next newline, or to
					// the end of text; for "a // b\nc" i is 2, e is 6 and the range covers "// b".
					int e = text.indexOf('\n', i + 1);
					if (e < 0) e = text.length();
					widget.setStyleRange(new StyleRange(i, e - i, gray, widget.getBackground()));
				}
				else if (text.charAt(i + 1) == '*') {
					int e = text.indexOf("*/", i); //$NON-NLS-1$
					if (e < 0) e = text.length();
					else e += 2;
					widget.setStyleRange(new StyleRange(i, e - i, gray, widget.getBackground()));
				}
			}
		}

		//
		// add context menu as specified in model
		//
		addPopupContextMenu(widget, factoryContext.getContextMenuActions());	
	}


	/**
	 *  Add general-purpose context menu.
	 * @param widget
	 * @param clms
	 */
	public void addPopupContextMenu(final StyledText widget,
			final ArrayList<IAction> clms) {
		final StyledTextContextMenu measureTextContextMenu = new StyledTextContextMenu(widget);
		final MenuManager popupMenuManager = new MenuManager(null);
		// The menu is emptied and rebuilt each time it shows; the additions group is added before
		// the model's actions, since appendToGroup needs that group to exist.
		popupMenuManager.setRemoveAllWhenShown(true);
		popupMenuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager m) {
				measureTextContextMenu.createGroups(m);;
				m.add(new GroupMarker("additions")); //$NON-NLS-1$
				m.add(new Separator("additions")); //$NON-NLS-1$
				measureTextContextMenu.fillContextMenu(m);
				for (IAction nextAction : clms) {
					m.appendToGroup("additions", nextAction); //$NON-NLS-1$
				}
			}
		});
		Menu menu = popupMenuManager.createContextMenu(widget);
		widget.setMenu(menu);
	}


	static class Factory extends AbstractXmlTextNode.Factory {

		protected AbstractXmlNode createXmlDocumentElement(String tagName) {
			return new Code();
		}
	}

	protected String getTagBody(String thisIndent, StringBuilder bodyContentBuffer, ParserContext context) {
		String result = super.getTagBody(thisIndent, bodyContentBuffer, context);

		//
		// html has no intrinsic code element, so whitespace and comments
		// are converted by hand
		//
		if (context.isHtmlFile()) {
			String spaceOne, spaceTwo;
			spaceOne = spaceTwo = "  "; //$NON-NLS-1$
			String nbsp = "&nbsp;"; //$NON-NLS-1$
	
			// Tabs are expanded first so their spaces are also handled by the &nbsp; pass below.
			result = result.replaceAll("[\t]", "    "); //$NON-NLS-1$ //$NON-NLS-2$

			// Replaces the first space of each pair with &nbsp;, leaving one plain space so the
			// run keeps its width in a browser; for "a  b" the pair at 1 gives "a&nbsp; b" and the
			// search resumes past the entity. A pair that ends the text is left as is.
			int spaceLocation = result.indexOf(spaceOne);
			while (spaceLocation >= 0) {
				if (spaceLocation > 0) {
					if (spaceLocation + 2 < result.length()) {
						result = result.substring(0, spaceLocation) + nbsp +
						result.substring(spaceLocation + 1);
						spaceLocation += (nbsp.length() - 1);
					}
					else {
						spaceLocation++;
					}
				}
				else {
					result = nbsp + result.substring(spaceLocation + 1);
					spaceLocation += (nbsp.length() - 1);
				}
				spaceLocation = spaceLocation + 1 < result.length() ?
						result.indexOf(spaceTwo, spaceLocation) : -1;
			}

			String spanStartToken = "<span style=\"color:darkgreen\">"; //$NON-NLS-1$
			String spanEndToken   = "</span>"; //$NON-NLS-1$
			String commentStart   = "/"; //$NON-NLS-1$
			String shortComment   = "//"; //$NON-NLS-1$
			String longComment    = "/*"; //$NON-NLS-1$
			String longCommentEnd = "*/"; //$NON-NLS-1$
			String commentEnd     = "\n"; //$NON-NLS-1$

			// For "x //c\ny" the span start goes before index 2, the search for "\n" starts after
			// the "//", and </span> is placed just before the newline, so the later <br/> stays
			// outside the span.
			int commentLocation = result.indexOf('/');
			while (commentLocation >= 0) {
				//
				// got start of comment
				//
				char nextCommentChar = commentLocation + 1 < result.length() ?
						result.charAt(commentLocation + 1) : 0;
				if (nextCommentChar == '*' || nextCommentChar == '/') {
					//
					// is short comment or long comment
					//
					String sc = nextCommentChar == '*' ? longComment : shortComment;
					String endSc = nextCommentChar == '*' ? longCommentEnd :
						commentEnd;
					//
					// start
					//
					if (commentLocation == 0) {
						result = spanStartToken + result;
						commentLocation += spanStartToken.length();
					}
					else {
						result = result.substring(0, commentLocation) + spanStartToken +
							result.substring(commentLocation);
						commentLocation += spanStartToken.length();
					}
					commentLocation += sc.length();
					//
					// end
					//
					commentLocation = result.indexOf(endSc, commentLocation);
					if (commentLocation > 0) {
						if (nextCommentChar == '*') {
							commentLocation += endSc.length();
						}
						if (commentLocation <= result.length()) {
							if (commentLocation + 1 < result.length()) {
								result = result.substring(0, commentLocation) + spanEndToken +
								result.substring(commentLocation);
							}
							else {
								result = result.substring(0, commentLocation) + spanEndToken;
							}
							commentLocation += spanEndToken.length();
						}
						if (nextCommentChar == '/') {
							commentLocation += endSc.length();
						}
					}
					else {
						// An unclosed comment runs to the end, so the span end is appended, and
						// the negative location stops the loop.
						result =  result + spanEndToken;
					}
				}
				else {
					// A lone '/' starts no comment, so the scan steps past it.
					commentLocation++;
				}
				commentLocation = commentLocation > 0 && commentLocation < result.length() ?
						result.indexOf(commentStart, commentLocation) : -1;
			}
			
			//
			// patch up lines
			//
			result = result.replaceAll("\n", "<br/>\n"); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
		
		return result;
	}
}

/*
 * Shows a page in place of one that failed to parse. It has an error icon, a fixed apology, a
 * toggle that expands a details section, and, when a reload listener exists, a button that asks
 * that listener to reload the same file. The details section holds form text with a link to the
 * failing file and line, plus the exception message converted by composeFormTextParagraph. The
 * listeners on the toggle and the reload button capture final locals built in createWidgets, and
 * each expand or collapse reflows the page.
 */
package com.ti.ccstudio.grace.internal.parser;

import com.ti.ccstudio.grace.data.IReloadListener;
import com.ti.ccstudio.grace.ui.widgets.GridComposite;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.plugin.AbstractUIPlugin;

class ErrorPage extends AbstractPage
{
    /**
     * Source of both the message and the line number shown in the details.
     */
    private XMLParseException cause;
    /**
     * May be null, in which case no file link is written and the reload listener receives null.
     */
    private File filename;

    private static final String ERROR_ICON = "icons/elcl32/error.gif"; //$NON-NLS-1$

	private static final String DETAILS_EXPAND = "&Details >>"; //$NON-NLS-1$

	private static final String DETAILS_HIDE = "<< &Details"; //$NON-NLS-1$

    ErrorPage(File file, XMLParseException parseException)
    {
        super(""); //$NON-NLS-1$
        this.cause = parseException;
        this.filename = file;
	    setName("Error"); //$NON-NLS-1$
	    setTitle("Error loading page"); //$NON-NLS-1$
    }

	String getCause()
    {
        return this.cause.getLocalizedMessage();
    }
    
    @Override
    public void createWidgets(ParentWindowStack parentStack, WidgetFactoryContext factoryContext)
    {
		Composite parent = parentStack.getParent();

		final WidgetFactoryContext.ScrolledPage page = factoryContext.getPage();
		
		GridWrapLayout layout = new GridWrapLayout();
		layout.numColumns = 3;
		parent.setLayout(layout);

		final FormToolkit toolkit = factoryContext.getToolkit();
		
		// SWT images hold native resources that the garbage collector does not free, so the
		// listener on the label disposes the image when the label goes away.
		final Image errorImage = AbstractUIPlugin.imageDescriptorFromPlugin(
				"com.ti.ccstudio.grace.ui", ERROR_ICON).createImage(); //$NON-NLS-1$
		
		FormText errorLabel = toolkit.createFormText(parent, false);
		errorLabel.setText("<form><p><img href=\"error icon\"/></p></form>", true, false); //$NON-NLS-1$
		errorLabel.setLayoutData(new GridWrapData(1, 0));
		errorLabel.setImage("error icon", errorImage); //$NON-NLS-1$
		errorLabel.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				errorImage.dispose();
			}
		});
		
		FormText errorMsg = toolkit.createFormText(parent, false);
		errorMsg.setText("<form><p>" //$NON-NLS-1$
				+ "Sorry, I'm having problems loading the requested page." //$NON-NLS-1$
				+ "  Please be sure you have the latest software updates installed in case this problem has already been fixed." //$NON-NLS-1$
				+ "</p></form>", true, false); //$NON-NLS-1$
		errorMsg.setLayoutData(new GridWrapData(4, 0));
		
		final Button detailsButton = toolkit.createButton(parent, DETAILS_EXPAND,
				SWT.TOGGLE);
		toolkit.adapt(detailsButton, true, true);
		detailsButton.setLayoutData(new GridWrapData(2, 0));
		// The details start open when developer tools are enabled, and the section's expanded
		// state is then taken from the button.
		detailsButton.setSelection(WidgetFactoryContext.isGraceDevToolsEnabled());
		
		final Section detailsSection = toolkit.createSection(parent,
				Section.NO_TITLE | Section.EXPANDED);
		detailsSection.setLayoutData(new GridWrapData(3, 0, 3));
		detailsSection.setExpanded(detailsButton.getSelection());
		
	    final IReloadListener reloadListener = factoryContext.getReloadListener();
		Composite detailsComposite = GridComposite.createComposite(toolkit, detailsSection, SWT.BORDER);
		detailsSection.setClient(detailsComposite);
		GridWrapLayout detailsLayout = new GridWrapLayout();
		// A second column is needed only for the reload button.
		detailsLayout.numColumns = (reloadListener != null)? 2 : 1;
		detailsComposite.setLayout(detailsLayout);
		
		FormText details = toolkit.createFormText(detailsComposite, true);
		details.setLayoutData(new GridWrapData(4, 0));
		
		detailsButton.addSelectionListener(new SelectionListener()
		{
			/*
			 *  (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetDefaultSelected(SelectionEvent e)
			{
				widgetSelected(e);
			}

			/*
			 *  (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// Expanding or collapsing changes the section's height, so the page must reflow to
				// fit.
				if (detailsButton.getSelection())
				{
					detailsButton.setText(DETAILS_HIDE);
					detailsSection.setExpanded(true);
					page.reflow();
				}
				else
				{
					detailsButton.setText(DETAILS_EXPAND);
					detailsSection.setExpanded(false);
					page.reflow();
				}
			}

		});

		String causeMsg = this.cause.getLocalizedMessage();
		StringBuffer detailsMsg = new StringBuffer();

		detailsMsg.append("<form>"); //$NON-NLS-1$
		
		if(this.filename != null)
		{
			// Both the path in the href and the visible file name go through the XML escaping
			// helper, because they are placed inside form markup.
			detailsMsg.append("<p>The problem occurs in file: <a href=\"file:"); //$NON-NLS-1$
			String filename = this.filename.getPath();
			detailsMsg.append(AbstractXmlNode.toStringWithXmlEscapeChars(filename));
			detailsMsg.append("\">"); //$NON-NLS-1$
			detailsMsg.append(AbstractXmlNode.toStringWithXmlEscapeChars(this.filename.getName()));
			if(this.cause.getLineNumber() >= 0)
			{
				detailsMsg.append(" on line "); //$NON-NLS-1$
				detailsMsg.append(this.cause.getLineNumber());
			}
			detailsMsg.append("</a>."); //$NON-NLS-1$
			detailsMsg.append("</p>"); //$NON-NLS-1$
		}
		detailsMsg.append(composeFormTextParagraph(causeMsg));
		detailsMsg.append("</form>"); //$NON-NLS-1$

		details.setText(detailsMsg.toString(), true, false);
		// Clicking the file link is handled by the shared hyperlink listener.
		details.addHyperlinkListener(factoryContext.getHyperLinkListener());

		if (reloadListener != null)
		{
			Button reloadButton = toolkit.createButton(detailsComposite, "Try &Again", SWT.PUSH);
			reloadButton.setLayoutData(new GridWrapData(2, 2));
			reloadButton.addSelectionListener(new SelectionListener()
			{
				/*
				 *  (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetSelected(SelectionEvent e)
				{
					reloadListener.onReload(ErrorPage.this.filename);
				}

				/*
				 *  (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				public void widgetDefaultSelected(SelectionEvent e)
				{
					widgetSelected(e);
				}

			});
		}

        // A final reflow lays out the page once all widgets exist.
        page.reflow();

	}

	/**
	 * Returns the body of a form-text message, or the escaped message wrapped in a paragraph.
	 */
	static String composeFormTextParagraph(String causeMsg)
	{
		// A message already in form-text markup keeps its own tags, so "<form><p>x</p></form>"
		// yields "<p>x</p>", ready to sit inside the outer form; it must also contain "</form>",
		// since lastIndexOf returning -1 would make substring throw.
		if(causeMsg.startsWith("<form>")) //$NON-NLS-1$
		{
			return causeMsg.substring("<form>".length(), causeMsg.lastIndexOf("</form>")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			// Plain text is escaped and wrapped in a single paragraph.
			StringBuilder formTextParagraph = new StringBuilder();
			formTextParagraph.append("<p>"); //$NON-NLS-1$
			formTextParagraph.append(AbstractXmlNode.toStringWithXmlEscapeChars(causeMsg));
			formTextParagraph.append("</p>"); //$NON-NLS-1$
			return formTextParagraph.toString();
		}
	}
}

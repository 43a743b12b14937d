/*
 * Shows an error on the editor's properties sheet as an icon, a message and a toggle button that
 * expands or collapses a section of detail widgets. createFormContent sets up the header, title
 * image, actions and toolbar, then builds the widgets and clears the address bar. Subclasses
 * supply the icon, the message markup and the detail widgets, which are built once inside the
 * section's client composite. The showDetails flag is read only while the widgets are built, so it
 * must be set before the form content is created.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import com.ti.ccstudio.grace.ui.widgets.GridComposite;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.AbstractPropertiesPage;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Abstract base class for error report pages that can be pushed 
 * onto Program Configuration Editor's properties sheet in 
 * order to report unexpected error to the user.
 */
abstract class AbstractErrorReportPage extends AbstractPropertiesPage {

    /**
     * Program Configuration Editor to host this page
     */
    private ProgramConfigurationEditor editor;

    /**
     * Whether we have to display detailed error reporting information.
     */
    private boolean showDetails = true; 

    // Constants for control labels
    private static final String DETAILS_EXPAND = "&Details >>"; //$NON-NLS-1$
    private static final String DETAILS_HIDE = "<< &Details"; //$NON-NLS-1$

    /**
     * Creates a new instance of the page, sets its name to
     * <code>name</code> and attaches the page to the given
     * Program Configuration Editor <code>editor</code>.
     */
    AbstractErrorReportPage(String name, ProgramConfigurationEditor editor) {
        // The same string is passed for both superclass constructor arguments.
        super(name, name);
        this.editor = editor;
    }

    /**
     * Specify whether we have to report detailed HTML information
     * or not.
     * By default detail information is reported.
     */
    protected void setShowDetails(boolean showDetails) {
        // Only takes effect if called before createWidgets, because the flag is read once to set
        // the toggle's initial selection.
        this.showDetails = showDetails;
    }

    /**
     * Converts the text contained in this string into a string that is appropriate for
     * XML/HTML output. That is,
     * a string is returned with any occurrence of "&", "<", ">", "'", or """ replaced by the
     * corresponding XML entity.
     * 
     * @return the string with these characters escaped
     */
    static String toStringWithXmlEscapeChars(String string) {
        if (string != null && string.length() > 0) {
            // "&" is replaced first so the entities added by later steps are not escaped again:
            // "<" becomes "&lt;" rather than "&amp;lt;". None of these characters has a special
            // meaning in a regular expression, so replaceAll matches them literally. Null and
            // empty input is returned unchanged.
            string =
                string.replaceAll("&", "&amp;") //$NON-NLS-1$//$NON-NLS-2$
                    .replaceAll("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ 
                    .replaceAll(">", "&gt;") //$NON-NLS-1$ //$NON-NLS-2$ 
                    .replaceAll("\"", "&quot;") //$NON-NLS-1$ //$NON-NLS-2$ 
                    .replaceAll("'", "&apos;"); //$NON-NLS-1$ //$NON-NLS-2$ 
        }

        return string;
    }

    /**
     * Empty: the page's content is built once and is not refreshed on change notifications.
     */
    @Override
    public void onChanged() {
    }

    @Override
    protected ProgramConfigurationEditor getPceEditor() {
        return this.editor;
    }

    @Override
    protected ModelObject getCurrentModelObject() {
        // The page does not stand for any model element, so there is no current object.
        return null;
    }

    protected void createFormContent(IManagedForm managedForm) {
        initHeader();
        ScrolledForm form = managedForm.getForm();
        
        setTitlesImage(ModelResourceManager.getPluginImageRegistry().get("image.xgconf_comp")); //$NON-NLS-1$

        makeActions();
        updateToolBar();
        createWidgets(form);

        // The cast picks the overload that takes a contribution, and null clears the address bar
        // input for this page.
        setAddressBarInput((AddressBarWidget.IAddressBarContribution)null);
    }

    /**
     * Returns the icon the Properties page will use.
     * 
     * @return the icon descriptor to use.
     */
    protected abstract ImageDescriptor getErrorIcon();
    
    
    /**
     * Returns the error message that is to be reported.
     *  
     * @return the text describing the error
     */
    protected abstract String getErrorMessage();
    
    /**
     * Adds SWT widgets to the Properties page.
     */
    abstract void createDetailsWidgets(Composite parent, FormToolkit toolkit);

    /**
     * Create SWT widgets on this page.
     * 
     * @param form
     * The {@link ScrolledForm} to attach to.
     */
    protected void createWidgets(ScrolledForm form) {
        final Composite body = getManagedForm().getForm().getBody();
        initBody();

        // body must be layed out using the same GridWrapLayout to place
        // 'Details' button near current text widget (this may
        // require additional empty spaces filling)
        GridWrapLayout layout = new GridWrapLayout();
        // Icon, message and Details button share one row of the three columns. The details section
        // is laid out below them.
        layout.numColumns = 3;
        body.setLayout(layout);

        FormToolkit toolkit = getManagedForm().getToolkit(); 
        final Image errImage = getErrorIcon().createImage();
        
        FormText errorIcon = toolkit.createFormText(body, false);
        errorIcon.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent de) {
                errImage.dispose();
            }
        });
        // The img href key must match the key given to setImage below, or FormText cannot resolve
        // the picture.
        errorIcon.setText("<form><p><img href=\"error icon\"/></p></form>", true, false); //$NON-NLS-1$
        errorIcon.setLayoutData(new GridWrapData(1, 0));
        errorIcon.setImage("error icon", errImage); //$NON-NLS-1$
    
        FormText errorMessage = toolkit.createFormText(body, false);
        // The text is parsed as form markup, so raw text that contains "&" or "<" has to be
        // escaped first, for example with toStringWithXmlEscapeChars.
        errorMessage.setText(getErrorMessage(), true, false);
        errorMessage.setLayoutData(new GridWrapData(4, 1));
        
        final Button details = toolkit.createButton(body, showDetails ? DETAILS_HIDE : DETAILS_EXPAND, SWT.TOGGLE);
        toolkit.adapt(details, true, true);
        details.setLayoutData(new GridWrapData(2, 0));
        // The toggle's initial state follows showDetails, which is true by default.
        details.setSelection(showDetails);

        // The section is created expanded, and the next step sets its real state from the button.
        final Section section = toolkit.createSection(body, Section.NO_TITLE | Section.EXPANDED);
        section.setLayoutData(new GridWrapData(3, 0, 3));
        
        // must do this because button and section are not linked
        section.setExpanded(details.getSelection());
        
        // Create composite hosting the detail widgets
        Composite sectionClient = GridComposite.createComposite(toolkit, section, SWT.BORDER);
        section.setClient(sectionClient);
        
        // Subclass widgets go into the client composite only after it has been set as the
        // section's client.
        createDetailsWidgets(sectionClient, toolkit);
        
        // listener must expand/collapse page
        details.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent se) {
                // Default selection, such as a keyboard activation, takes the same path as a
                // click.
                widgetSelected(se);
            }
            public void widgetSelected(SelectionEvent se) {
                if (details.getSelection()) {
                    // expand
                    details.setText(DETAILS_HIDE);
                    section.setExpanded(true);
                    // reflow(true) recomputes the scrolled form's layout and scroll extent so that
                    // they match the section's new size.
                    form.reflow(true);
                }
                else {
                    // collapse
                    details.setText(DETAILS_EXPAND);
                    section.setExpanded(false);
                    form.reflow(true);
                }
                  
            }
        });
        
        // First layout pass, made after every widget exists.
        form.reflow(false);
    }
}

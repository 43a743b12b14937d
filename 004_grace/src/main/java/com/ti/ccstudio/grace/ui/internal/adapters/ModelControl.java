package com.ti.ccstudio.grace.ui.internal.adapters;

import com.ti.ccstudio.grace.adapters.EventManager;
import com.ti.ccstudio.grace.adapters.IActionTargetGuidProvider;
import com.ti.ccstudio.grace.adapters.IEventListener;
import com.ti.ccstudio.grace.adapters.IProblemReport;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IDataFormatter;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IUriBoolean;
import com.ti.ccstudio.grace.databinding.IUriString;
import com.ti.ccstudio.grace.internal.adapters.WidgetBindingsAdapter;
import com.ti.ccstudio.grace.internal.parser.IXmlDocumentElement;
import com.ti.ccstudio.grace.ui.actions.FormatDisplayValue;
import com.ti.ccstudio.grace.ui.widgets.CenterableControlDecoration;
import com.ti.ccstudio.grace.ui.widgets.HoverHandler;
import com.ti.ccstudio.grace.ui.widgets.IContextMenuListener;

import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * The ModelControl class is the super class for the view side of the
 * model-view-adapter contract.
 * <p>
 * Each subclass tailors display and formatting of it's
 * underlying component based on the change notifications it
 * receives from the model using {@link #doUpdateWidgetFromObjectModel()}.
 * <p>
 * Each concrete subclass determines the "view" properties of a control.
 * For example, these properties can be a component's foreground color and
 * selection list.  Each concrete subclass provides a way for the model
 * "adapter" to access these properties.
 */
public abstract class ModelControl< T extends Control, B extends
    WidgetBindingsAdapter > implements IEventListener,
    IActionTargetGuidProvider, IModelChangedListener
{
    /**
     * ValidationExceptionHandler is the handler for application of invalid user
     * input.
     * <p>
     * This class hooks itself to when a focus lost or escape is hit. When that
     * happens, the error is cleared and the last accepted value is reverted to
     * in the control.
     */
    private class ValidationExceptionHandler implements Runnable,
        FocusListener, KeyListener
    {
	/*
	 * Cause of the exception that indicates the validation error.
	 */
	private Exception cause;

	/**
	 * Creates a handler for the given validation exception.
	 * 
	 * @param cause
	 */
	protected ValidationExceptionHandler(Exception cause)
	{
	    this.cause = cause;
	}

	public void run()
	{
	    if (getControl() == null || getControl().isDisposed()) {
		return;
	    }
	    getControl().forceFocus();
	    getControl().addFocusListener(this);
	    getControl().addKeyListener(this);
	}

	public void focusGained(FocusEvent e)
	{
	}

	public void focusLost(FocusEvent e)
	{
	    clearError();
	    doUpdateWidgetFromObjectModel();
	}

	public void keyPressed(KeyEvent e)
	{
	    if (e.keyCode == SWT.ESC) {
		clearError();
		doUpdateWidgetFromObjectModel();
	    }
	}

	public void keyReleased(KeyEvent e)
	{
	}

	/**
	 * Presents an appropriate error message for this exception.
	 * 
	 * @return String error message for the validation exception.
	 */
	public String getErrorText()
	{
	    if (cause == null) {
		return "";
	    }

	    // message for validation exception
	    String errorText = cause.getMessage();
	    if (errorText == null || errorText.equals("")) {
		errorText = cause.toString();
	    }
	    return errorText;
	}

	public String toString()
	{
	    return "Validation Error = " + cause.getMessage();
	}

	public void dispose()
	{
	    getControl().removeKeyListener(this);
	    getControl().removeFocusListener(this);
	}
    }

    /* Avoid reciprocating calls that update the controller and view */
    private int endingEdit = 0;

    /*
     * The model's bindings for the control.
     */
    private B bindings;

    /*
     * The Control we are bound to.
     */
    private T control;

    /*
     * Error annotator for the Control.
     */
    private CenterableControlDecoration errorDecorator;

    /*
     * Hover handler associated with this Control.
     */
    private HoverHandler hoverHandler = null;

    /*
     * Validation exception handler for presenting an invalid value.
     */
    ValidationExceptionHandler validationExceptionHandler;

    /*
     * Problems described for this control.
     */
    private IProblemReport problems = null;

    /*
     * Guid for control.
     */
    private String helpGuid;

    /*
     * scroll event publisher for when errorDecorator listens for event.
     */
    private EventManager scrollEventManager;

    /*
     * Active while validating input.
     */
    boolean validatingInput = false;

    /**
     * The ModelControl constructor creates a binding adapter for
     * control's model for the adapter over the control.
     * 
     * @param control
     *            of concrete type Control
     * @param bindings
     *            of the concrete type that defines the binding adapter for the
     *            ModelControl and its control.
     */
    public ModelControl(T control, B bindings) {

	this.bindings = bindings;
	errorDecorator = null;
	this.control = control;
	hoverHandler = new HoverHandler(control.getShell());
	hoverHandler.activateHoverHelp(control);

	// unhook listeners as needed on dispose
	control.addDisposeListener(new DisposeListener() {
	    public void widgetDisposed(DisposeEvent e) {
		dispose();
	    }
	});
    }

    /**
     * Hook for controls that need to delay initialization until bindings
     * are complete.
     */
    public void initializeAdapter()
    {

    }

    /**
     * Gets the ModelControl's SWT control widget.
     * 
     * @return the SWT control.
     */
    public T getControl()
    {
	return control;
    }
    
    /**
     * Gets the alignment for the control
     * 
     * @return SWT.LEFT
     */
    protected int getAlignForErrorDecorator() {
	return SWT.LEFT;
    }

    /**
     * Binds the visible attribute to controlSelection within context
     * 
     * @param UriBuilder
     *            path to the value to bind to
     * @param bindContext
     *            bind the control within the current model
     */
    public void bindVisible(IUriBoolean UriBuilder, IBindingContext bindContext) {
        getBindings().bindVisible(UriBuilder, bindContext, this);
    }

    /**
     * Binds client control's enable state to matches the UriBuilder's value and
     * enable state.
     * 
     * @param UriBuilder
     *            the model path the binding depends on.
     * @param bindings
     *            target layer
     */
    public void bindEnabled(IUriBoolean UriBuilder, IBindingContext bindings) {
        getBindings().bindEnabled(UriBuilder, bindings, this);
    }

    /**
     * Binds client control's tooltip to match the UriBuilder's value.
     * 
     * @param UriBuilder
     *            the model path the binding depends on.
     * @param bindings
     *            the context to bind within.
     */
    public void bindTooltip(IUriString UriBuilder, IBindingContext bindings) {
	getBindings().bindTooltip(UriBuilder, bindings, this);
    }

    /**
     * Sets the help guid of this control, if one is given.
     * 
     * @param path
     *            the help guid.
     */
    public void bindHelp(String path) {
	if (path != null) {
	    helpGuid = path;
	}
    }

    /**
     * Refreshes the problem report of this ModelControl and updates its
     * error decoration.
     */
    private void updateErrorAnnotation()
    {
	try {
	    //
	    // Make sure our present view of our problems is up to date.
	    //
	    IProblemReport problemReport = getBindings().getProblemReport();
	    problems = problemReport;
	    updateErrorDecorator();
	} catch (Exception ex) {
	}
    }

    // /////////////////////////////////////////////////////////////////////
    // ////
    // //// Error annotation
    // ////
    // /////////////////////////////////////////////////////////////////////

    /**
     * Set up a validation error handler to contain. This method marks the error
     * and provides necessary hooks for clearing this error.
     * 
     * @param e
     *            is the exception
     */
    private void setError(Exception e)
    {
	/*
	 * The following marks the error on the field and removes the
	 * annotations when user hits escape or tabs out.
	 */
	validationExceptionHandler = new ValidationExceptionHandler(e);

	updateErrorDecorator();

	if (errorDecorator != null) {
	    errorDecorator.showHoverText(validationExceptionHandler
		.getErrorText());
	    // add listener for scroll event to hide error description
	    enableScrollListener(true);
	    // hide description on mouse exit.
	    final Control focusControl = control.getDisplay().getCursorControl();
	    if (focusControl != null) {
		focusControl.addMouseTrackListener(new MouseTrackAdapter() {
		    public void mouseExit(MouseEvent e) {
			errorDecorator.hideHover();
			focusControl.removeMouseTrackListener(this);
		    }
		});
	    } else {
		//
		// Unhook hover text when delay is up.
		//
		control.getDisplay().timerExec(3000, new Runnable () {
		    public void run() {
			errorDecorator.hideHover();
		    }
		});
	    }
	}

	// Activate the validationExceptionHandler so user can try again.
	Display display = control.getDisplay();
	display.asyncExec(validationExceptionHandler);
    }

    /**
     * Clear validation errors from the control.
     */
    protected void clearError()
    {
	if (validationExceptionHandler != null) {
	    validationExceptionHandler.dispose();
	    validationExceptionHandler = null;
	}
	validatingInput = false;
    }

    /**
     * Add and/or sync all previously created error marks on this control with
     * the present state of errors and problems.
     */
    protected void updateErrorDecorator()
    {
	String errorText = null;
	Image errorImage = null;
	
	
	if (validationExceptionHandler != null) {
	    errorText = validationExceptionHandler.getErrorText();
	    errorImage = getErrorImage();
	} else if (problems != null && problems.hasErrors()) {
	    errorText = problems.getMessage();
	    errorImage = getErrorImage();
	} else if (problems != null && problems.hasWarnings()) {
	    errorText = problems.getMessage();
	    errorImage = getWarningImage();
	}
	
	
	if (errorText != null && control.getVisible()) {
	    try {
		if (errorDecorator == null) {
		    errorDecorator = new CenterableControlDecoration(control,
			getAlignForErrorDecorator(), control.getParent());
		}

		errorDecorator.setShowHover(true);
		errorDecorator.show();
		errorDecorator.setDescriptionText(errorText);
		errorDecorator.setImage(errorImage);
	    } catch (Exception e) {
		// do nothing
	    }
	} else if (errorDecorator != null) {
	    errorDecorator.setShowHover(false);
	    errorDecorator.hide();
	}
    }
    
    private Image getWarningImage() {
	return FieldDecorationRegistry.getDefault().getFieldDecoration(
		 FieldDecorationRegistry.DEC_WARNING).getImage();
    }
    
    private Image getErrorImage() {
	return FieldDecorationRegistry.getDefault().getFieldDecoration(
		 FieldDecorationRegistry.DEC_ERROR).getImage();
    }

    // /////////////////////////////////////////////////////////////////////
    // ////
    // //// Model viewer updates
    // ////
    // /////////////////////////////////////////////////////////////////////

    /*
     * Refreshes the error annotation, tooltip, visibility and enablement
     * of the control from the model.
     */
    public void doUpdateWidgetFromObjectModel() {
	checkDisposed();

	updateErrorAnnotation();

	updateTooltipText();

	updateVisible();

	updateEnabled();
    }

    /**
     * Updates the tool tip text.
     */
    protected void updateTooltipText()
    {
	String oldText = getBindings().getToolTipText();
	String currentText = getToolTipText();
	if (oldText != null && !oldText.equals(currentText)) {
	    setToolTipText(oldText);
	}
    }

    protected HoverHandler getHoverHandler()
    {
	return hoverHandler;
    }

    protected String getToolTipText()
    {
	return hoverHandler.getToolTipText(control);
    }

    protected void setToolTipText(String newText)
    {
	hoverHandler.setToolTipText(control, newText);
    }

    // /////////////////////////////////////////////////////////////////////
    // ////
    // //// Visibility updates.
    // ////
    // /////////////////////////////////////////////////////////////////////

    protected void updateVisible()
    {
	setVisible(getBindings().getIsVisible(), control.getVisible());
    }

    protected void setVisible(boolean isVisible, boolean oldIsVisible)
    {
	if (isVisible != oldIsVisible) {
	    control.setVisible(isVisible);
	}
    }

    // /////////////////////////////////////////////////////////////////////
    // ////
    // //// Some enablers and control over-rides
    // ////
    // /////////////////////////////////////////////////////////////////////

    protected void updateEnabled()
    {
	setEnabled(getBindings().getIsEnabled(), control.getEnabled());
    }

    protected void setEnabled(boolean isEnabled, boolean oldIsEnabled)
    {
	if (isEnabled != oldIsEnabled) {
	    control.setEnabled(isEnabled);
	}
    }

    // /////////////////////////////////////////////////////////////////////
    // ////
    // //// Safety, disposal and closure
    // ////
    // /////////////////////////////////////////////////////////////////////

    /**
     * Checks that this binding adapter has not been disposed.
     * 
     * @throws IllegalStateException
     *             if this binding adapter has already been disposed.
     */
    protected void checkDisposed()
    {
	if (isDisposed()) {
	    // Use of class name is ok.
	    String className = getClass().getSimpleName();
	    throw new IllegalStateException(className + " is already disposed");
	}
    }

    /*
     * Tells whether this adapter has been disposed.
     */
    public boolean isDisposed()
    {
	// Non-null hover handler is sign not yet disposed.
	if (hoverHandler == null) {
	    return true;
	}
	return false;
    }

    /*
     * Releases the decorations, hover handler, menu and bindings of this
     * adapter.
     */
    public void dispose()
    {
	enableScrollListener(false);

	if (errorDecorator != null) {
	    errorDecorator.dispose();
	}

	if (hoverHandler != null) {
	    hoverHandler.dispose();
	    hoverHandler = null;
	}

	if (control != null) {
	    Menu menu = null;
	    try {
		menu = control.getMenu();
	    } catch (Exception e) {
		// Ignore
	    }
	    control = null;

	    if ((menu != null) && (!menu.isDisposed())) {
		menu.dispose();
	    }
	}

	/* Unhook whatever requests the binding manager involved in */
	getBindings().unbindEnabled(this);
	getBindings().unbindTooltip(this);
	getBindings().unbindVisible(this);
	getBindings().unbindIdentifier(this);
    }

    /**
     * Enable or disable the sync scroll listener
     */
    private void enableScrollListener(boolean enable)
    {
	if (scrollEventManager != null) {
	    if (enable) {
		scrollEventManager.addEventListener(this);
	    } else {
		scrollEventManager.removeEventListener(this);
	    }
	}
    }

    /*
     * Sets the publisher of scroll events.
     */
    public void setScrollListenerManager(EventManager manager)
    {
	scrollEventManager = manager;
    }

    /*
     * Hides the error description on a scroll event.
     */
    public void onEvent()
    {
	if (errorDecorator != null) {
	    errorDecorator.hideHover();
	}
	// make sure listener disabled.
	enableScrollListener(false);
    }

    /**
     * Allow derived classes to add additional entries to the context menu on
     * this widget. The default implementation adds an entry allowing the
     * modification of the display format if an IDataFormatter is defined.
     * 
     * @param manager
     */
    protected void addToContextMenu(IMenuManager manager)
    {
	try {
	    IDataFormatter formatter = getBindings().getFormatter();
	    if (formatter != null && formatter.getDataFormats() != null) {
		FormatDisplayValue formatDisplayValue =
		    new FormatDisplayValue(this, formatter);
		manager.appendToGroup("settings", formatDisplayValue);
	    }
	} catch (Exception e) {
	    // ignored - don't add to menu
	}
    }

    /*
     * Creates the popup context menu of the control.
     */
    public void addPopupContextMenu(List<IAction> developerMenu,
	final IContextMenuListener extensionManager)
    {
	MenuManager menuMgr = new MenuManager(null);
	menuMgr.setRemoveAllWhenShown(true);

	menuMgr.addMenuListener(new IMenuListener() {
	    public void menuAboutToShow(final IMenuManager mgr)
	    {
		if (extensionManager != null) {
		    extensionManager.fillContextMenu(mgr,
			getBindings().getModelContext(), ModelControl.this);
		}

		addToContextMenu(mgr);

		// add entries for developer update.
		if (developerMenu != null) {
		    if (mgr.find("additions") == null) {
			mgr.add(new GroupMarker("additions"));
		    }
		    for (IAction action : developerMenu) {
			mgr.appendToGroup("additions", action);
		    }
		}
	    }
	});

	Menu menu = menuMgr.createContextMenu(control);
	control.setMenu(menu);

    }

    public String getTargetGuid()
    {
	return getBindings().getGuid();
    }

    /**
     * Help guid goes to model navigation guid if none set based on guid attribute.
     * @return
     */
    public String getHelpTargetGuid() {
	return helpGuid == null ? getTargetGuid() : helpGuid;
    }
    
    /*
     * Binds the identifier of this control within the binding context.
     */
    public void bindIdentifier(String id, IBindingContext bindingContext)
    {
	getBindings().bindIdentifier(id, bindingContext, this);
    }

    /**
     * Derived classes implement and save the UI value to the model in response
     * to the end of an edit.
     */
    protected abstract void doValueChanged();

    /**
     * Internal handler of valueChanged will move focus so as to give the
     * model-view time to settle.
     */
    public final void onValueChanged()
    {
	try {
	    if (endingEdit++ > 0) {
		return; /* No endless loops */
	    }
	    clearError();
	    validatingInput = true;

	    doValueChanged();

	    // done with validating.
	    validatingInput = false;

	    doUpdateWidgetFromObjectModel();
	} catch (Exception e) {
	    // prevent early return from remove the validation flag.
	    validatingInput = false;
	    setError(e);
	} finally {
	    endingEdit--;
	}
    }

    /**
     * {@inheritDoc}
     * <p>
     * Is the one that the model calls into. Calls into doUpdateWidget....
     * <p>
     * Note: Model view update is not some validating input.
     */
    public final void updateWidgetFromObjectModel()
    {
	if (!validatingInput) {
	    doUpdateWidgetFromObjectModel();
	}
    }

    /** The parent XML Document element for this document */
    protected IXmlDocumentElement xmlDocumentElement;

    /** The binding context for this document */
    protected IBindingContext bindingContext;

    /**
     * Sets the XML document element for this control.
     */
    public void setXmlDocumentElement(
	IXmlDocumentElement iXmlDocumentElement)
    {
	this.xmlDocumentElement = iXmlDocumentElement;
    }

    /**
     * Set the IBindingContext. This is used by facades when creating a form
     * section to provide information about the current section that the facade
     * is processing
     * 
     * @param iBindingContext
     *                the new aBindingContext from the facade
     */
    public void setBindingContext(IBindingContext iBindingContext)
    {
	this.bindingContext = iBindingContext;
    }

    /**
     * accessor for the model's internal bindings.
     * @return
     */
    public B getBindings()
    {
	return bindings;
    }

}

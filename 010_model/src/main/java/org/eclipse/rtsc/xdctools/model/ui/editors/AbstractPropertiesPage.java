/*
 * Base form page for property pages hosted in a ProgramConfigurationEditor: it builds a form
 * header holding an address bar, a flat toolbar and a notification area, and rebuilds that toolbar
 * with navigation, validate, debug, help and close actions each time the page becomes active.
 * Address bar clicks and hyperlink activations are both resolved to a ModelObject, either a module
 * looked up in the editor's model or a synthetic FolderDisplayConnection whose summary lists a
 * folder's children, and that object is pushed to the editor as its selection. setAddressBarInput
 * climbs a model object up to its ModelUnit to find its address bar entry, and otherwise builds
 * private contributions that are not tied to the address bar tree. Subclasses call makeActions
 * before updateToolBar and initHeader before anything that needs the address bar or toolbar, and
 * dispose detaches every listener this page registered.
 */
package org.eclipse.rtsc.xdctools.model.ui.editors;

import com.ti.ccstudio.grace.ui.parts.GraphicalPropertiesViewer;
import com.ti.ccstudio.grace.ui.widgets.GridComposite;
import com.ti.ccstudio.grace.ui.widgets.GridWrapData;
import com.ti.ccstudio.grace.ui.widgets.GridWrapLayout;
import com.ti.ccstudio.grace.ui.widgets.HoverHandler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.DisplayConnection;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.elements.ProductDescriptor;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.ui.actions.DebugScriptAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.HelpAccessAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;
import org.eclipse.rtsc.xdctools.model.ui.actions.ValidateScriptAction;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.AddressBarContentProvider;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.IAddressBarContentProvider;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.NotificationArea;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

import xdc.services.spec.Node;

/**
 * Base class for Properties pages
 *
 */
public abstract class AbstractPropertiesPage extends FormPage implements IAddressBarContentProvider.IChangedListener, IHyperlinkListener {

    /**
     * SWT 3.4 natively display close box on page tabs.
     */
    static final boolean showCloseOnTab           = SWT.getVersion() >= 3400;

    /**
     * Whether navigation actions are shown on the toolbar.
     */
    private static final boolean showNavigationActionOnToolBar = true;


    /**
     * Action in the toolbar used to close the page.
     */
    private Action closeAction;

    /**
     * Stays null when the running product's id equals the id checked in makeActions; every later
     * use is null-checked for that reason.
     */
    private HelpAccessAction helpAccessAction;
    /**
     * Action in the toolbar used to invoke a validation.
     */
    private ValidateScriptAction validateScriptAction;
    /**
     * Created by initBody on the body's shell and disposed in dispose.
     */
    private HoverHandler       hoverHandler;
    /**
     * Listener used to update the home page button.
     */
    private UpdateHomeButton updateHomeButton;
    /**
     * Action in the toolbar used to invoke a debug session.
     */
    private DebugScriptAction debugScriptAction;

    /**
     * Name of the module that is used as home for this editor.
     */
    protected String homeModuleName = null;

    /** Flag controlling whether address bar actions should be displayed. */
    private static final boolean showAddressBar                  = true;
    /** Whether to use a gradient for the toolbar/status bar. */
    private static final boolean useGradientBackground           = true;
    /**
     * Created by initHeader and set back to null in dispose, so the address bar steps of
     * setAddressBarInput and linkActivated do nothing before the header exists or after disposal.
     */
    private AddressBarWidget       addressBar;
    /**
     * Kept in a field so dispose can remove the exact listener instance that initHeader added.
     */
    private IOpenListener				addressBarSelectionListener;
    /**
     * Created by initHeader and reset to null when the head composite is disposed;
     * getToolBarManager then returns null and updateToolBar skips the rebuild.
     */
    private ToolBarManager toolBarManager;
    /**
     * Message area placed under the address bar and toolbar in the header; it starts with no
     * message.
     */
    private NotificationArea notificationArea;

    /**
     * Constructor.
     *
     * @param id
     *            A unique page ID
     * @param title
     *            The title of the page
     */
    public AbstractPropertiesPage ( final String id, final String title ) {
        super( id, title );
    }

    /**
     * The hosting editor, which supplies the model, the navigation history, the address bar
     * content provider and the selection target used throughout this page.
     */
    protected abstract ProgramConfigurationEditor getPceEditor();

    /**
     * FormPage view of ModelObject currently active in the workbench part.
     */
    protected abstract ModelObject getCurrentModelObject();

    /**
     * Must run before updateToolBar, because updateToolBar adds the validate and debug actions
     * created here. It also registers updateHomeButton on the model; dispose removes it again.
     */
    protected void makeActions () {
        if ( !Platform.getProduct().getId().equals( "com.ti.grace.product" ) ) {
            helpAccessAction = new HelpAccessAction(getPceEditor().getModelPreferences());
            helpAccessAction.setImageDescriptor( ModelResourceManager.getPluginImageRegistry().getDescriptor( "image.help" ) );
            helpAccessAction.setToolTipText("Help");
        }
        debugScriptAction = new DebugScriptAction( getPceEditor() );
        debugScriptAction.setImageDescriptor( ModelResourceManager.getPluginImageRegistry().getDescriptor( "image.debug" ) );
        validateScriptAction = new ValidateScriptAction( getPceEditor() );
        validateScriptAction.setImageDescriptor( ModelResourceManager.getPluginImageRegistry().getDescriptor( "image.validate" ) );

        // Rebuilds the toolbar whenever the model reports a productViewRepository change, so the
        // home target follows the repository.
        updateHomeButton = new UpdateHomeButton();
        getPceEditor().getModel().addPropertyChangeListener( updateHomeButton );

        // With SWT 3.4 or later the tab shows its own close box, so no toolbar close action is
        // created and updateActions toggles the tab box instead.
        if ( !showCloseOnTab ) {
            closeAction = new CloseAction();
        }
    }

    /**
     * Rebuild the toolbar, adding navigation actions and help and
     * validate actions.
     */
    protected void updateToolBar () {
        // The provider calls getCurrentModelObject only when asked, so help targets whatever
        // object is current when the action runs, not when the toolbar was built.
        if (helpAccessAction != null) {
            helpAccessAction.setTargetProvider( new IActionTargetProvider() {
                public ModelObject[] getTargets () {
                    return new ModelObject[] { getCurrentModelObject() };
                }
            } );
        }
        
        // The debug action is only added when developer tools are enabled; the validate action is
        // always added.
        final boolean devToolsEnabled = GraphicalPropertiesViewer.isDevToolsEnabled();
        final IToolBarManager toolBarManager = getToolBarManager();

        // Null before initHeader has run or after the header was disposed; the rebuild is skipped
        // then.
        if ( toolBarManager != null ) {
            // The toolbar is cleared first because this method runs on every activation and on
            // every repository change; without it actions would pile up.
            toolBarManager.removeAll();

            if (showNavigationActionOnToolBar) {
                toolBarManager.add( new GroupMarker( "Navigation" ) ) ;
                addNavigationActions( toolBarManager );
                // Refreshes the navigation history's home entry while the navigation actions are
                // being installed.
                updateHomeModule();
            }

            // Named group markers divide the toolbar into navigation, validation, help and close
            // sections in that order.
            toolBarManager.add( new GroupMarker( "Validation" ) ) ;
            toolBarManager.add( validateScriptAction );
            if ( devToolsEnabled ) {
                toolBarManager.add( debugScriptAction );
            }

            if (helpAccessAction != null) {
                toolBarManager.add( new GroupMarker( "Help" ) ) ;
                toolBarManager.add( helpAccessAction );
            }

            toolBarManager.add( new GroupMarker( "Close" ) ) ;
            if ( closeAction != null ) {
                toolBarManager.add( closeAction );
            }
            // Sets the close action's enablement, or the tab close box, from canClose before the
            // toolbar is redrawn.
            updateActions();
            // update(true) forces the toolbar control to redraw with the new item list.
            toolBarManager.update( true );
        }
    }

    /**
     * By default, use standard forward/back navigation actions derived from editor.
     * Subclasses may override this function to add additional behaviors
     */
    protected void addNavigationActions ( final IToolBarManager toolBarManager ) {
        // Delegates to the editor's navigation history, which supplies the forward and back
        // actions.
        getPceEditor().getNavigationHistory().addActions( toolBarManager );
    }

    /**
     * Subclasses should override to return true/false if page should be closeable,
     * this function is used to set the enablement of the close button, xdc tools
     * code will take care of the rest
     *
     * The default implementation returns true.
     */
    protected boolean canClose () {
        return true;
    }

    /**
     * Override to customize close behavior. The default implementation
     * closes the page on the hosted editor.
     */
    protected void onClose() {
        // Checks canClose again, so a subclass that refuses closing is respected even if the
        // action was invoked. The page removed is the editor's active page instance.
        if (canClose()) {
            final ProgramConfigurationEditor editor = getPceEditor();
            editor.removePage( editor.getActivePageInstance() );
        }
    }

    /**
     * Sets the capability to support returning home,
     * update the related by-modulename method within the ProgramConfigurationEditor.
     */
    private void updateHomeModule() {
        // Home is derived from the product view repository of the current object. Example: if that
        // repository's home descriptor names module "M", homeModuleName becomes "M" and the
        // history home becomes a PageReference for "M" with no page name; if there is no
        // repository or no descriptor, home is set to null.
        final ModelObject module = getCurrentModelObject();
        final ProductViewRepository productViewRepository = getPceEditor().getModel().getProductViewRepository( module );
        ProductDescriptor homeDesc = null;
        if ( productViewRepository != null ) {
            homeDesc = productViewRepository.getHomeDescriptor();
        }
        // Reset before the lookup so a home left over from an earlier object does not survive when
        // the new object has none.
        homeModuleName = null;
        if ( homeDesc != null ) {
            homeModuleName  = homeDesc.getModuleName();
        }
        PageReference pageReference = null;
        if ( homeModuleName != null) {
            pageReference = new PageReference( homeModuleName, null );
        }
        getPceEditor().getNavigationHistory().setHome( pageReference );
    }

    /**
     * when property repo changes or the currently active page changes, update
     * the close buttons when close button is embedded in the tab...
     */
    public void updateCloseOnTab () {
        if ( showCloseOnTab ) {
            // Assumes the editor's container is a CTabFolder, which holds when tabs draw their own
            // close box.
            final CTabFolder tabFolder = (CTabFolder) getPceEditor().getContainer();
            CTabItem[] items = tabFolder.getItems();
            int length = items.length;
            for ( int i = 0 ; i < length ; ++i ) {
                final CTabItem item = items[i];
                final String s = item.getText();
                // Tabs are matched by text equal to this page's title, so every tab sharing that
                // title gets the same close state.
                if ( s.compareTo( getTitle() ) == 0 ) {
                    item.setShowClose( canClose() );
                }
            }
        }
    }

    /**
     * Exactly one mechanism applies: the toolbar close action when it exists, otherwise the tab
     * close box on SWT 3.4 or later.
     */
    protected void updateActions () {
        if ( closeAction != null ) {
            closeAction.setEnabled( canClose() );
        } else if ( showCloseOnTab ) {
            updateCloseOnTab();
        }
    }

    protected void initBody () {
        final Composite parent = getManagedForm().getForm().getBody();
        final GridLayout layout = new GridLayout();
        // Zero margins let subclass content reach the edges of the form body.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);

        // The hover handler is bound to the body's shell so hovers appear over this page's
        // controls.
        hoverHandler = new HoverHandler(parent.getShell());
    }


    /*
     * Accessor for the hoverHandler
     */
    protected HoverHandler getHoverHandler () {
        return hoverHandler;
    }

    /*
     * Utility for providing consistent tables in form...
     */
    public static FormText makeFormText (final Composite parent, final FormToolkit toolkit ) {
        // Wraps the FormText in its own composite indented 34 pixels with 5-pixel top and bottom
        // margins, and copies the parent background so the table blends into the form.
        final Composite tableParent = toolkit.createComposite(parent);
        tableParent.setBackground( parent.getBackground() );
        final GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 34;
        tableParent.setLayoutData(gd);

        final TableWrapLayout parentLayout = new TableWrapLayout();
        parentLayout.leftMargin = 0;
        parentLayout.rightMargin = 0;
        parentLayout.topMargin = 5;
        parentLayout.bottomMargin = 5;
        tableParent.setLayout(parentLayout);

        final FormText formText = toolkit.createFormText(tableParent, false);
        // Registers the "code" font key as the JFace text font, so markup in the FormText can
        // select a monospace font by that key.
        formText.setFont("code", JFaceResources.getTextFont() );
        final TableWrapData td = new TableWrapData(TableWrapData.FILL);
        td.grabHorizontal = true;
        formText.setLayoutData(td);
        formText.setBackground( parent.getBackground() );
        return formText;
    }

    /**
     * Teardown removes this page from the content provider, the open listener from the address
     * bar, the hover handler, the model listener and the actions before the base disposal runs.
     */
    @Override
    public void dispose () {
        if (addressBar != null) {
            IAddressBarContentProvider contentProvider = getPceEditor().getAddressBarContentProvider();
            if (contentProvider != null) {
                contentProvider.removeChangedListener( this );
            }
            if (addressBarSelectionListener != null) {
            	addressBar.removeOpenListener( addressBarSelectionListener );
            }
            addressBar = null;
        }
        if ( hoverHandler != null ) {
            hoverHandler.dispose();
        }
        if ( updateHomeButton != null ) {
            // Without this the model would keep calling updateToolBar on a disposed page.
            getPceEditor().getModel().removePropertyChangeListener( updateHomeButton );
            updateHomeButton = null;
        }
        if ( helpAccessAction != null ) {
            helpAccessAction.dispose();
        }
        if ( validateScriptAction != null ) {
            validateScriptAction.dispose();
        }
        super.dispose();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormPage#isEditor()
     */
    public boolean isEditor () {
        // Reports this page as an editor page to the forms framework.
        return true;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#isStale()
     */
    public boolean isStale () {
        // The page never reports itself as stale.
        return false;
    }


    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.forms.editor.FormPage#setActive(boolean)
     */
    public void setActive ( final boolean active ) {
        // The toolbar is rebuilt on every activation so its actions, home entry and close state
        // reflect the current object.
        super.setActive( active );
        if ( active ) {
            updateToolBar();
        }
    }


    /**
     * @return The toolBarManager associated with the MDI section.
     */
    protected IToolBarManager getToolBarManager () {
        // Null before initHeader and after the head composite is disposed; callers must check.
        return toolBarManager;
    }

    /**
     * Does nothing here; subclasses may override.
     */
    protected void setTitleText ( final String pageTextTabLabel ) {
    }

    /**
     * Does nothing here; subclasses may override.
     */
    protected void setTitlesImage ( final Image titleBarImage ) {
    }

    protected void initHeader () {
        // Builds the header without a context menu for the address bar.
        initHeader( null );
    }

    protected void initHeader ( final MenuManager menuMgr ) {
        final ProgramConfigurationEditor pge = getPceEditor();

        // Create the MDI Form.
        final FormToolkit toolkit = getManagedForm().getToolkit();
        final ScrolledForm form = getManagedForm().getForm();

        // Configure the form header (MDI).
        final FormColors colors = toolkit.getColors();
        // Colours the header's bottom keyline with the toolbar border colour.
        form.getForm().setHeadColor("org.eclipse.ui.forms.H_BOTTOM_KEYLINE2", colors.getColor("org.eclipse.ui.forms.TB_BORDER"));
        colors.initializeSectionToolBarColors();
        final Color toolBarColor = colors.getColor("org.eclipse.ui.forms.TB_BG");
        final Color widgetBackground = colors.getBackground();
        // Form header gradient.
        if (useGradientBackground) {
            // Paints the header text area with a gradient from the widget background to the
            // toolbar colour across the full height.
            form.getForm().setTextBackground(new Color[] { widgetBackground, toolBarColor }, new int[] { 100 }, true);
        }
        form.getForm().setSeparatorVisible(true);

        // Head composite holding address bar, toolbar and notification area.
        final Composite headComposite = new GridComposite(form.getForm().getHead(), SWT.NONE);
        // INHERIT_DEFAULT lets child widgets draw over the header gradient instead of painting
        // their own backgrounds.
        headComposite.setBackgroundMode( SWT.INHERIT_DEFAULT );
        headComposite.setMenu( null );

        final GridWrapLayout headLayout = new GridWrapLayout(2, 0 );
        headLayout.horizontalSpacing = 0;
        headLayout.verticalSpacing = 0;
        headComposite.setLayout( headLayout );

        // Address bar.
        addressBar = new AddressBarWidget(headComposite, SWT.H_SCROLL, menuMgr);
        // The address bar text uses the forms title colour.
        addressBar.setForeground(toolkit.getColors().getColor("org.eclipse.ui.forms.TITLE"));
        final IAddressBarContentProvider contentProvider = pge.getAddressBarContentProvider();
        addressBar.setAddressBarContentProvider( contentProvider );
        // This page listens for address bar content changes; dispose removes the listener.
        contentProvider.addChangedListener( this );
        // Only the first element of a structured selection is forwarded; other selection types are
        // ignored.
        addressBarSelectionListener = new IOpenListener() {
			public void open( final OpenEvent event ) {
                final ISelection selection = event.getSelection();
                if ( selection != null && selection instanceof StructuredSelection ) {
                    final StructuredSelection sSel = (StructuredSelection ) selection;
                    final Object obj = sSel.getFirstElement();
                    processAddressBarSelection( obj );
                  }
			}
        };
        addressBar.addOpenListener( addressBarSelectionListener );
        GridWrapData gwdMdiAddressBarWidget = new GridWrapData(4, 0);
        addressBar.getControl().setLayoutData(gwdMdiAddressBarWidget);
        
        // Tool bar.
        int style = SWT.FLAT;
        
        // The ToolBarManager is created here and its control is placed next to the address bar in
        // the head composite.
        toolBarManager = new ToolBarManager( style );
        final ToolBar toolbar = toolBarManager.createControl( headComposite );
        toolbar.setForeground( headComposite.getForeground() );
        toolbar.setBackgroundMode( SWT.INHERIT_DEFAULT );
        // This cursor is owned by the page and is disposed in the head composite's dispose
        // listener below.
        toolbar.setCursor(new Cursor(Display.getCurrent(), SWT.CURSOR_HAND ) );

        // Release the tool bar and its cursor with the head composite.
        headComposite.addDisposeListener (new DisposeListener() {
            // Disposes the cursor and the manager once, then nulls the field so getToolBarManager
            // reports the toolbar as gone.
            public void widgetDisposed (final DisposeEvent event) {
                if ( toolBarManager != null ){
                    toolBarManager.getControl().getCursor().dispose();
                    toolBarManager.dispose();
                    toolBarManager = null;
                }
            }
          });
        
        // The notification area spans both header columns below the address bar and toolbar.
        notificationArea = new NotificationArea(headComposite, toolkit, form );
        final GridWrapData notificationLayoutData = new GridWrapData();
        notificationLayoutData.colspan = 2;
        notificationArea.setLayoutData(notificationLayoutData);
        notificationArea.setMessage(null);

        // Installs the composite as the form's head client so the header shows it.
        form.getForm().setHeadClient(headComposite);
    }

    /**
     * A contribution with a module name selects that module from the model; one without a module
     * name becomes a FolderDisplayConnection named after its folder, carrying a hyperlink summary
     * of its children. Objects that are not contributions are ignored.
     */
    protected void processAddressBarSelection ( final Object obj ) {
        String moduleName = null;
        if ( obj instanceof AddressBarWidget.IAddressBarContribution ) {
            final AddressBarWidget.IAddressBarContribution elem = (AddressBarWidget.IAddressBarContribution ) obj;
            if (elem != null ){
                moduleName = elem.getModuleName();
            }
            if ( moduleName != null ){
                // The model lookup may return null; setEditorSelection ignores a null object.
                setEditorSelection( getPceEditor().getModel().get( moduleName ) );
            } else {
                final FolderDisplayConnection city = new FolderDisplayConnection(AddressBarContentProvider.getFolderName( elem) );
                city.setXmlSummary( createSummaryHyperlinks( elem) );
                setEditorSelection( city );
            }
          }
    }

    protected void setAddressBarInput ( final ModelObject currentObject ) {
        // Passes no existing contribution, so a private page is built when the object has no
        // address bar entry.
        setAddressBarInput( currentObject, null );
    }

    /*
     * Mainline of setAddressBarInput logic: resolves the address bar
     * contribution for the given object and installs it.
     */
    protected void setAddressBarInput ( final ModelObject currentObject, AddressBarWidget.IAddressBarContribution streamline ) {
        // Nothing happens until initHeader has created the address bar.
        if ( addressBar != null ) {
            ModelObject inflight = currentObject;
            AddressBarWidget.IAddressBarContribution mdiTree = null;
            final AddressBarContentProvider acp = ((AddressBarContentProvider ) addressBar.getContentProvider() );
            final String elemName;
            // A DisplayConnection stands for a folder, so it is looked up by its name among the
            // address bar folders instead of by model ancestry.
            if ( inflight != null && inflight instanceof DisplayConnection ){
                elemName = inflight.getName();
                mdiTree = acp.findFolder( elemName );
            } else {
                // Climbs parents until a ModelUnit is found; if none exists, inflight ends as null
                // and only the streamline path is used.
                while ( inflight != null && !(inflight instanceof ModelUnit ) ) {
                    inflight = inflight.getParent();
                }

                if ( inflight != null && acp != null ) {
                    // A found entry gets the streamline contribution attached below it.
                    mdiTree = acp.findElement( inflight );
                    if ( mdiTree != null )
                        acp.attachContribution( mdiTree, streamline );
                    else {
                        // With no entry and no streamline, a private page titled with the object's
                        // display name is created and given a private root parent.
                        if (streamline == null) {
                            streamline = createPrivateModulePage( inflight, null );
                        }
                        createPrivateRoot( streamline );
                    }
                } else
                    if (streamline != null) createPrivateRoot( streamline );
            }

            // Prefers the address bar entry; if none was found the streamline contribution is
            // used, and if that is null too the next overload builds a private page.
            setAddressBarInput( (mdiTree == null)?streamline:mdiTree );
        }
    }

    /**
     * Sets the address bar input, falling back to a private page when none is given.
     */
    protected void setAddressBarInput ( final AddressBarWidget.IAddressBarContribution input ) {
        if (addressBar != null ) {
            AddressBarWidget.IAddressBarContribution mdiTree = input;
            // A null input becomes a private page showing this part's name under a private root.
            if ( mdiTree == null ) {
                mdiTree = createPrivateModulePage( null, null );
                createPrivateRoot( mdiTree );
            }
            addressBar.setInput( mdiTree );
            // A reflow is queued because the header content and its size have changed.
            reflow();
        }
    }


    /**
     * Coalesces reflow requests: calls made before the queued runnable runs are dropped, so
     * several changes in one event cause a single reflow.
     */
    private boolean reflowPending = false;
    public void reflow () {
        if ( reflowPending )  return;
        // asyncExec defers the reflow until the current event finishes on the display thread.
        getManagedForm().getForm().getDisplay().asyncExec( new Runnable() {
            public void run () {
                doReflow();
                // The flag is cleared only after the reflow, so requests made during it are still
                // dropped.
                reflowPending = false;
            }});

        reflowPending = true;
    }

    private void doReflow () {
        try {
            // Reflows the whole form, recomputing layout for all nested composites.
            getManagedForm().getForm().reflow( true );
        } catch ( final Exception e) {
            // reflow failures are ignored
        }
    }

    protected void setEditorSelection ( final ModelObject current ) {
        if ( current != null ) {
            // The second argument passed to the editor is true for every selection made from this
            // page.
            getPceEditor().setSelection( current, true );
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkActivated(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    public void linkActivated ( final HyperlinkEvent e ) {
        ModelObject prop = null;
        // The href is first tried as a model object name; if that fails it is tried as an address
        // bar folder name, matching the links built by createSummaryHyperlinks.
        final String s = e.getHref().toString();
        prop = getPceEditor().getModel().get( s );
        if (prop == null ){
            if ( addressBar != null ){
                final AddressBarContentProvider acp = ((AddressBarContentProvider ) addressBar.getContentProvider() );
                final AddressBarWidget.IAddressBarContribution mdiTree = acp.findFolder( s );
                if (mdiTree != null ){
                    // A folder link is shown as a FolderDisplayConnection whose summary lists that
                    // folder's children as further links.
                    final DisplayConnection elemProperty = new FolderDisplayConnection( s );
                    ((FolderDisplayConnection ) elemProperty).setXmlSummary( createSummaryHyperlinks( mdiTree ) );

                    prop = elemProperty;
                }
            }
        }
        // An href that matches neither a model object nor a folder leaves prop null, which changes
        // nothing.
        setEditorSelection( prop );
    }

    /**
     * Stands for an address bar folder that has no model node: init only records the name, factory
     * assignment is ignored and it never reports itself disposed.
     */
    protected static class FolderDisplayConnection extends DisplayConnection {
        private String xmlSummary;
        public FolderDisplayConnection ( final String s ) {
            // Passes null as the first constructor argument and the folder name as the second.
            super( null, s );
        }
        void setXmlSummary ( final String s ) {
            xmlSummary = s;
        }

        @Override
        public void setFactory ( final ModelObjectFactory factory ) {
        }
        @Override
        public boolean isDisposed () {
            return false;
        }
        @Override
        protected void init ( final String id, final Node node, final ModelObject parent ) {
            // Only the name is stored; the node and parent passed to init are not used.
            setName(id);
        }
        /**
         * Returns the markup built by createSummaryHyperlinks, or null if none was set.
         */
        public String getSummaryXml () {
            return xmlSummary;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkEntered(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    public void linkEntered ( final HyperlinkEvent e ) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkExited(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    public void linkExited ( final HyperlinkEvent e ) {
    }

    /**
     * The text opens with the display name and " Category:</p>" and ends with "<p>", putting the
     * list between paragraphs. Example: folder "Drivers" with one module child "a.B" displayed as
     * "B" gives Drivers Category:</p><li><a href="a.B">B</a></li><p>.
     */
    protected String createSummaryHyperlinks ( final AddressBarWidget.IAddressBarContribution elem ) {
        final StringBuilder sb = new StringBuilder();
        sb.append( elem.getDisplayName() );
        sb.append( " Category:</p>" );

        // Use a bulleted list for the MDI.
        if (elem.getChildren() != null) {
            for (final AddressBarWidget.IAddressBarContribution kid: elem.getChildren()) {

                // A child without a module name is a folder, so its folder name becomes the href;
                // linkActivated resolves both kinds.
                String linkString = kid.getModuleName();
                if ( linkString == null ) {
                    linkString = AddressBarContentProvider.getFolderName( kid );
                }

                sb.append("<li><a href=\"");
                sb.append(linkString);
                sb.append("\">");
                sb.append(kid.getDisplayName());
                sb.append("</a></li>");
            }
        }
        sb.append("<p>");
        return sb.toString();
    }

    /**
     * private contribution... no longer tied to an MDI.
     */
    private AddressBarWidget.IAddressBarContribution createPrivateModulePage ( final ModelObject mobj, final AddressBarWidget.IAddressBarContribution childElement ) {
        // The private contribution returns no module name, so processAddressBarSelection treats it
        // as a folder.
        return new AddressBarWidget.IAddressBarContribution() {

            private AddressBarWidget.IAddressBarContribution parent;

            public AddressBarWidget.IAddressBarContribution[] getChildren () {
                // Has either no children or the single child passed in; childCount agrees.
                return childElement == null ? null : new AddressBarWidget.IAddressBarContribution[] { childElement };
            }

            public int childCount () {
                return childElement == null ? 0 : 1;
            }

            public AddressBarWidget.IAddressBarContribution getParent () {
                return parent;
            }

            public void setParent ( final AddressBarWidget.IAddressBarContribution parent ) {
                this.parent = parent;
            }

            public String getModuleName () {
                return null;
            }

            public String getDisplayName () {
                // Without a model object the page's part name is shown.
                return mobj == null ? AbstractPropertiesPage.this.getPartName() : mobj.getDisplayName();
            }

            public String getTooltip () {
                return AbstractPropertiesPage.this.getTitleToolTip();
            }
        };
    }

    /**
     * Gives the item a parent holding it as its only child, so the address bar shows two levels
     * with this part's name above the item.
     */
    private void createPrivateRoot ( final AddressBarWidget.IAddressBarContribution topItem ) {
        topItem.setParent( createPrivateModulePage( null, topItem ) );
    }

    /**
     * The header's notification area, or null before initHeader has run.
     */
    public NotificationArea getNotificationArea () {
        return notificationArea;
    }

    /**
     * Does nothing here; subclasses may override.
     */
    public void setSelection(final ModelObject selectedObject) {
    }


    /**
     * Close action handler.
     */
    private class CloseAction extends Action {
        /**
         * Creates a new close action instance.
         */
        public CloseAction () {
            // The normal image is the disabled close image and the hover image is the active one,
            // so the button only looks active under the pointer.
            super("Close", AS_PUSH_BUTTON );
            setDisabledImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor(
                    "image.close.disabled"));
            setImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor("image.close.disabled"));
            setHoverImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor("image.close"));
        }

        @Override
        public void run () {
            // Delegates to onClose, which checks canClose again before removing the page.
            onClose();
        }
    }

    private class UpdateHomeButton implements IPropertyChangeListener {
        public void propertyChange ( final PropertyChangeEvent event ) {
            // Only the productViewRepository property triggers a rebuild; other model property
            // changes are ignored.
            if ( event.getProperty().equals( "productViewRepository" ) ) {
                updateToolBar();
            }
        }
    }
    
}

/*
 * Shows the configuration model in an embedded browser whose pages come from a per-editor web
 * server resource mapper, and keeps the browser URL and the editor's model selection in step both
 * ways. Editor selection goes through setSelection, which picks the current model object by
 * qualified name, and setURL, which builds the page URL from it. Browser navigation goes the other
 * way through changed, reached from the location listener and from a polling job; it parses the
 * URL back into a model object and records history. Title and home-page values reach the page
 * through listeners keyed by the URL that was last set. Back and forward requests from the page
 * run through two bindings registered under browserId.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import com.ti.backplane.bind.IBindAction;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.gui.composer.webserver.adapter.GCServer;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.HTMLWebServerResourceMapper;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.AbstractEditorBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.AbstractEditorValueBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BindingErrorManager;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.HomePageBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.PageTitleBinding;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget.IAddressBarContribution;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/*
 * Page that shows the model content in an embedded browser, served through a web server resource mapper.
 */
@SuppressWarnings("restriction")
public class HTMLBrowserPage extends AbstractGraphicalPropertiesPage implements LocationListener {

    /**
     * Last title received for the current URL; it is compared before the UI is updated and is used
     * as the address bar title.
     */
    private String pageTitle = ""; //$NON-NLS-1$
    /**
     * Registered in setURL against the URL being loaded, so only title changes for that URL arrive
     * here.
     */
    private AbstractEditorValueBinding.IValueChangedListener<String> pageTitleListener = new AbstractEditorValueBinding.IValueChangedListener<String>() {
        public void onValueChanged(String newValue, String oldValue) {
            // change the UI on the UI thread
            final String newTitle = newValue;
            // The callback may come from a non-UI thread, so the widget update is posted to the
            // display thread.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // An unchanged title is skipped, which avoids rebuilding the address bar input
                    // on every repeated notification.
                    if (pageTitle.compareTo(newTitle) != 0) {
                        pageTitle = newTitle;
                        setTitleText(pageTitle);
                        ModelObject mo = getCurrentModelObject();
                        if (mo != null) {
                            setAddressBarInput(mo, new AddressBarInput(pageTitle));
                        }
                    }
                }
            });
        }
    };
    
    /**
     * Home page fragment that setURL appends when the home module itself is shown and no history
     * navigation is running.
     */
    private String homeModulePage = ""; //$NON-NLS-1$
    private AbstractEditorValueBinding.IValueChangedListener<String> homePageListener = new AbstractEditorValueBinding.IValueChangedListener<String>() {
        public void onValueChanged(String newValue, String oldValue) {
            homeModulePage = newValue;
        }
    };
    
    private ProgramConfigurationEditor pce;
    private String currentModelObjectQualName;
    /**
     * Delay in milliseconds between runs of the URL polling job.
     */
    private static long POLLING_URL_TIMEOUT_MS = 300;

    /**
     * Built in the constructor as "<project>/<config file>/", for example "proj/app.cfg/". It
     * names the resource mapper and both navigation bindings.
     */
    private String browserId;
    private HTMLWebServerResourceMapper resourceMapperHandle;
    private ITIBrowser browser;
    private static final boolean useBrowserNavigation = false;
    private Action forwardAction;
    private Action backAction;

    /**
     * Created together in makeActions, so dispose and updateToolBar test only goForwardBinding
     * before using both.
     */
    private NavigateForwardBinding goForwardBinding = null;
    private NavigateBackBinding goBackBinding = null;

    public HTMLBrowserPage(ProgramConfigurationEditor pce, String id) {
        super(id, id);
        this.pce = pce;
        // The project comes from the config file resource, so the page can only be built after the
        // editor has its config file.
        IResource resource = this.pce.getConfigFile().getResource();
        IProject project = resource.getProject();
        StringBuilder sb = new StringBuilder();
        sb.append(project.getName());
        sb.append('/');
        sb.append(resource.getName());
        sb.append('/');
        this.browserId = sb.toString();
    }

    @Override
    protected ModelObject getCurrentModelObject() {
        // The page stores only the qualified name and looks the object up again on each call. A
        // NullPointerException during the lookup is swallowed and yields null.
        if (currentModelObjectQualName != null)
            try {
                return getPceEditor().getModel().get(currentModelObjectQualName);
            } catch (java.lang.NullPointerException ignoreException) {
            }
        return null;
    }

    @Override
    protected ProgramConfigurationEditor getPceEditor() {
        return this.pce;
    }

    /**
     * A null object is replaced by the home repository's home module. If there is no repository
     * either, the stored name becomes null, and setURL then does nothing.
     */
    private void setCurrentModelObject(ModelObject mo) {
        // without an object, switch to the home module
        if (mo == null) {
            ProductViewRepository repository = getPceEditor().getModel().getHomeRepository();
            mo = repository != null ? getPceEditor().getModel().get(repository.getHomeModule()) : null;
        }
        String modelObjQualName = mo != null ? mo.getQualName() : null;
        // skip not really changed model objects
        if (this.currentModelObjectQualName != modelObjQualName) {
            this.currentModelObjectQualName = modelObjQualName;
            updateToolBar();
        }
    }

    @Override
    public void setSelection(ModelObject selectionMo) {
        // walk up from instances to the module that owns them
        while (selectionMo != null && selectionMo.isInstance()) {
            selectionMo = selectionMo.getParent();
        }
        setCurrentModelObject(selectionMo);
        setURL();
    }

    @Override
    public void onChanged() {
        setURL();
    }

    /**
     * Runs only once the mapper exists and is not disposed and a current object is known. Before
     * that it silently returns, and the mapper's done callback calls it again later.
     */
    private void setURL() {
        if (this.resourceMapperHandle != null && !this.resourceMapperHandle.isDisposed()
                && this.currentModelObjectQualName != null) {
            String hostUrl = this.resourceMapperHandle.getURI();
            // in any case construct a URL to the use name in the handle
            String url = hostUrl + (homeModuleName != null ? homeModuleName : this.currentModelObjectQualName) + "/index.html#/"; //$NON-NLS-1$
            // append the current object, or the home page when not navigating through history
            if (homeModuleName != null && this.currentModelObjectQualName.compareTo(homeModuleName) != 0) {
                // A non-home object is addressed by its qualified name after "#/". With host URI
                // H, home module "a.b" and current object "a.b.C", the URL becomes H +
                // "a.b/index.html#/a.b.C".
                url += this.currentModelObjectQualName;
            } else if (homeModuleName != null && !getPceEditor().getNavigationHistory().isNavigationInProgress()) {
                // For the home module itself the stored home page fragment is added. During
                // history navigation nothing is added, so the browser is not sent away from the
                // page being restored.
                url += homeModulePage;
            }
            
            // use a fixed loopback IP instead of "localhost" so URLs compare consistently
            String normalizedUrl = url.replace("localhost:",  "127.0.0.1:"); //$NON-NLS-1$//$NON-NLS-2$

            // The browser is reloaded only when the normalized URL differs from its current one,
            // so repeated onChanged calls do not restart the page.
            if (normalizedUrl.compareTo(browser.getUrl()) != 0) {
                // When the URL is changing listener of title and home page are cleaned up,
                // they're re-installed when the URL is set. 
                PageTitleBinding.registry.removeChangedListener(pageTitleListener);
                // Listeners are re-registered under the new URL so title and home-page values from
                // the page being left are no longer delivered.
                PageTitleBinding.registry.addChangedListener(normalizedUrl, pageTitleListener);
                HomePageBinding.registry.removeChangedListener(homePageListener);
                HomePageBinding.registry.addChangedListener(normalizedUrl, homePageListener);
                this.browser.setUrl(normalizedUrl);
            }
        }

    };

    /**
     * Builds the notification area for binding errors and the browser control. It shows a progress
     * page until the resource mapper reports that it is ready, then loads the real URL or an error
     * page.
     */
    protected void createWidgets(ScrolledForm form) {
        final Composite parent = this.getManagedForm().getForm().getBody();
        parent.setMenu(null);
        initBody();

        // create a status area for binding errors
        new ShowTransientBindingErrorsInNotificationArea(pce.getBindingErrorManager(), getNotificationArea());
        // The hyperlink is the <a> part of the binding error message; clicking it selects the
        // model object of the first error.
        getNotificationArea().addHyperlinkListener(new HyperlinkAdapter() {
            
            @Override
            public void linkActivated(HyperlinkEvent e) {
                try {
                BindingErrorManager bem = HTMLBrowserPage.this.pce.getBindingErrorManager();
                // Any exception here is swallowed so a bad error entry cannot stop the link
                // handler from finishing.
                ModelObject moError = bem.getModelUnit(0);
                if (moError != null) {
                    setEditorSelection(moError);
                }
                } catch (Exception ignoreAnyerror_AvoidFreezeInError) {
                }
                super.linkActivated(e);
            }
        });

        {
            this.browser = TIBrowserFactory.createBrowser(parent);
            this.browser.getControl().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            // Placeholder page shown until the resource mapper's done callback triggers setURL.
            this.browser.setUrl(GCServer.getInstance().getCommonPagesURI("progress", "Preparing Viewer ...")); //$NON-NLS-1$//$NON-NLS-2$
            GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
            this.browser.getControl().setLayoutData(gd);

            // The mapper is created after the browser exists because both of its callbacks use the
            // browser.
            this.resourceMapperHandle = HTMLWebServerResourceMapper.factory.create(this.browserId, pce,
                    new IRequestMonitor() {

                        // Posted asynchronously because the request may finish off the UI thread;
                        // setURL needs the mapper handle, which is stored only after create
                        // returns.
                        public void done(Object result) {
                            // set the URL on the UI thread
                            parent.getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    setURL();
                                }
                            });
                        }

                        // syncExec blocks the reporting thread until the error page has been set
                        // in the browser.
                        public void failed(final String errorMsg) {
                            // show the error page in the browser
                            parent.getDisplay().syncExec(new Runnable() {
                                public void run() {
                                    String ehuri = GCServer.getInstance().getCommonPagesURI("error", errorMsg); //$NON-NLS-1$
                                    HTMLBrowserPage.this.browser.setUrl(ehuri);
                                }
                            });
                        }
                    });

            // Registered last so that location changes fire changed only once the mapper handle is
            // set.
            this.browser.addLocationListener(this);
           
        }

        form.reflow(false);
    }

    protected void createFormContent(IManagedForm form) {
        // create developers navigation context menu
        MenuManager menuMgr = null;
        // The copy-URL context menu exists only when developer tools are enabled; otherwise
        // initHeader gets a null menu manager.
        if (isDeveloperToolsEnabled()) {
            menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
            menuMgr.setRemoveAllWhenShown(true);
            // create dynamic menu
            menuMgr.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                    manager.add(new CopyURLContextMenuAction());
                }
            });
        }

        initHeader(menuMgr);
        final ScrolledForm scrolledFormContainer = form.getForm();
        Image image = ModelResourceManager.getPluginImageRegistry().get("image.xgconf_comp"); //$NON-NLS-1$
        this.setTitlesImage(image);

        // Actions and the navigation bindings must exist before updateToolBar, which updates the
        // bindings only when they are set.
        this.makeActions();
        updateToolBar();

        // now create widgets
        createWidgets(scrolledFormContainer);
        // clear the form context menu later on the UI thread
        scrolledFormContainer.getDisplay().asyncExec(new Runnable() {
            public void run() {
                // Posted so it runs after the form is fully built, removing any menu set on the
                // form control meanwhile.
                hookContextMenu();
            }
        });
        // submit model object changes
        ModelObject mo = getCurrentModelObject();
        // An object already selected before the widgets existed gets its address bar entry now.
        if (mo != null) {
            setAddressBarInput(mo, new AddressBarInput(pageTitle));
        }
    }

    /**
     * Single leaf entry for the address bar, with no children. Its module name and display name
     * come from the parent chain it is attached to.
     */
    private class AddressBarInput implements IAddressBarContribution {
        private String title;
        private IAddressBarContribution parent = null;

        public AddressBarInput(String title) {
            this.title = title;
        }

        public IAddressBarContribution[] getChildren() {
            return null;
        }

        public int childCount() {
            return 0;
        }

        public IAddressBarContribution getParent() {
            return this.parent;
        }

        public void setParent(IAddressBarContribution parent) {
            this.parent = parent;
        }

        public String getModuleName() {
            return parent == null ? null : parent.getModuleName();
        }

        /**
         * With parent "Mod" and title "Page" the name is "Mod - Page"; an empty title gives just
         * "Mod"; without a parent only the title is shown.
         */
        public String getDisplayName() {
            if (parent == null) {
                return title;
            }
            if (title.length() > 0) {
                return parent.getDisplayName() + " - " + title; //$NON-NLS-1$
            }
            return parent.getDisplayName();
        }

        /**
         * The tooltip is read from the page's current object at call time, not from when the entry
         * was made.
         */
        public String getTooltip() {
            ModelObject mo = getCurrentModelObject();
            return mo == null ? null : mo.getHoverText();
        }

    }


    /**
     * Removes both registry listeners first so no title or home-page callback reaches the page
     * while it is torn down.
     */
    public void dispose() {
        PageTitleBinding.registry.removeChangedListener(pageTitleListener );
        HomePageBinding.registry.removeChangedListener(homePageListener);

        if (goForwardBinding != null) {
            goForwardBinding.dispose();
            goForwardBinding = null;
            goBackBinding.dispose();
            goBackBinding = null;
        }
        // With the handle cleared, setURL and changed do nothing for any late callbacks.
        this.resourceMapperHandle = null;
        // Stops the polling job so it no longer posts browser checks.
        if (this.pollingJob != null) {
            this.pollingJob.stop();
        }
        if (this.browser != null) {
            this.browser.dispose();
            this.browser = null;
        }
        super.dispose();
    }

    public void updateActionState() {
    }

    private class BackAction extends Action {
        public BackAction() {
            super("Back", Action.AS_PUSH_BUTTON); //$NON-NLS-1$
            this.setDisabledImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor("image.back.disabled")); //$NON-NLS-1$
            this.setImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor("image.back")); //$NON-NLS-1$
        }

        public void run() {
            browser.back();
        }
    }

    private class ForwardAction extends Action {
        public ForwardAction() {
            super("Forward", Action.AS_PUSH_BUTTON); //$NON-NLS-1$
            this.setDisabledImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor("image.forward.disabled")); //$NON-NLS-1$
            this.setImageDescriptor(ModelResourceManager.getPluginImageRegistry().getDescriptor("image.forward")); //$NON-NLS-1$
        }

        public void run() {
            browser.forward();
        }
    }

    private PollingURLChangedJob pollingJob;

    @Override
    protected void addNavigationActions(IToolBarManager toolBarManager) {
        // The polling job is started only once, the first time navigation actions are added to a
        // toolbar.
        if (pollingJob == null) {
            pollingJob = new PollingURLChangedJob();
            pollingJob.start();
        }
        super.addNavigationActions(toolBarManager);
    }

    /**
     * Repeatedly checks the browser URL on the UI thread and reports any change through
     * changed(null), besides also setting the browser zoom.
     */
    private class PollingURLChangedJob extends Job {
        /**
         * Set by start and cleared by stop; a run that finds it false posts nothing and so ends
         * the polling loop.
         */
        private boolean enabled = false;
        private String lastURL = ""; //$NON-NLS-1$

        public PollingURLChangedJob() {
            super("checking url changed"); //$NON-NLS-1$
            setPriority(Job.DECORATE);
            setSystem(true); // Do not show the job in Progress View
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            // The next run is scheduled from inside the posted runnable, so a new check waits
            // until the previous one has run on the UI thread.
            if (enabled) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        try {
                            if (browser != null) {
                                int dpi = Display.getDefault().getDPI().x;
                                // zoom level derived from the display DPI
                                double zoom = Math.log((double) dpi / 96.0) / Math.log(1.25);
                                // The zoom level is the log base 1.25 of DPI/96: 96 DPI gives 0,
                                // 120 DPI gives 1, and 150 DPI (1.5625 = 1.25²) gives 2.
                                browser.setZoomLevel(zoom);
                                String url = browser.getUrl();
                                // Only a URL different from the last one seen triggers changed, so
                                // history is not filled on every poll.
                                if (url.compareTo(lastURL) != 0) {
                                    lastURL = url;
                                    HTMLBrowserPage.this.changed(null);
                                }
                            }
                        } finally {
                            // Rescheduling sits in finally so an exception in the check does not
                            // end the polling loop.
                            schedule(POLLING_URL_TIMEOUT_MS);
                        }
                    }
                });
            }
            return Status.OK_STATUS;
        }

        void start() {
            this.enabled = true;
            schedule(POLLING_URL_TIMEOUT_MS);
        }

        /**
         * cancel stops a pending run; clearing enabled keeps a run already started from posting
         * another check.
         */
        void stop() {
            this.cancel();
            this.enabled = false;
        }
    }

    
    /**
     * Maps the browser URL back to a model object and records the page in navigation history. URLs
     * outside the mapper's URI leave the selection unchanged, but the address bar and history are
     * still updated.
     */
    public void changed(LocationEvent event) {
        if (this.resourceMapperHandle != null) {

            String url = this.browser.getUrl();

            String homeUri = this.resourceMapperHandle.getURI();
            // if the URL is still what we have assigned then change the model selection
            if (homeUri != null && url.startsWith(homeUri)) {
                // cut the beginning, since it's already known
                String path = url.substring(homeUri.length());
                // required value is module name up to /index.html
                String indexPage = "/index.html"; //$NON-NLS-1$
                String vectorPath = "#/"; //$NON-NLS-1$
                // The index must be greater than 0, so a path without a module name before
                // "/index.html" is ignored.
                int indexIndex = path.indexOf(indexPage);
                if (indexIndex > 0) {
                    String targetName = path.substring(0, indexIndex);
                    String fragment = path.substring(indexIndex + indexPage.length());
                    // For path "a.b/index.html#/a.b.C#x" the target is "a.b" and the fragment
                    // after "#/" is cut at the next "#", giving "a.b.C".
                    int vectorIndex = fragment.indexOf(vectorPath);
                    ModelObject mo = null;
                    if (vectorIndex >= 0) {
                        String vectorFragment = fragment.substring(vectorIndex + vectorPath.length());
                        if (vectorFragment.length() > 0) {
                            // extract module name between # and next #
                            int endIndex = vectorFragment.indexOf("#"); //$NON-NLS-1$
                            if (endIndex > 0) {
                                vectorFragment = vectorFragment.substring(0, endIndex);
                            }
                            mo = getPceEditor().getModel().get(vectorFragment);
                        }
                    }
                    // If the fragment is empty or names no model object, the module before
                    // "/index.html" is used instead.
                    if (mo == null) {
                        mo = getPceEditor().getModel().get(targetName);
                    }
                    setCurrentModelObject(mo);
                }
            }

            ModelObject mo = getCurrentModelObject();
            if (mo != null) {
                setAddressBarInput(mo, new AddressBarInput(pageTitle));
            }

            // Called for every location change, including the ones from the polling job.
            getPceEditor().getNavigationHistory().addToHistory(this);
        }
    }

    public void changing(LocationEvent event) {
    }

    /**
     * The history entry names the current object, or the home module when none is set; the second
     * argument is always null.
     */
    @Override
    public PageReference getNavigationMemento() {
        // this is used by navigation history, so the current state of the browser should be used to generate
        // navigation reference
        String targetName = this.currentModelObjectQualName == null ? homeModuleName : this.currentModelObjectQualName;
        return new PageReference(targetName,  null);
    }

    /**
     * Copies the browser URL with "localhost" replaced by this machine's host name. If the host
     * name cannot be resolved, nothing is copied.
     */
    private class CopyURLContextMenuAction extends Action {
        private CopyURLContextMenuAction() {
            super("Copy URL to the clipboard"); //$NON-NLS-1$
        }

        public void run() {
            try {
                String hostName = InetAddress.getLocalHost().getHostName();

                String clipContent = HTMLBrowserPage.this.browser.getUrl().replace("localhost", hostName); //$NON-NLS-1$
                Clipboard clipboard = new Clipboard(HTMLBrowserPage.this.browser.getDisplay());
                TextTransfer textTransfer = TextTransfer.getInstance();
                Transfer[] transfers = new Transfer[] { textTransfer };
                Object[] data = new Object[] { clipContent };
                clipboard.setContents(data, transfers);
                // The clipboard is disposed right after setting its contents because each run
                // creates a new one.
                clipboard.dispose();
            } catch (UnknownHostException ignored) {
            }
        }
    }

    /**
     * Removes the context menu from the page form
     */
    protected void hookContextMenu() {
        final Control formControl = getManagedForm().getForm();
        if (!formControl.isDisposed()) {
            formControl.setMenu(null);
        }
    }

    @Override
    protected void makeActions() {
        super.makeActions();
        
        // Both bindings register under browserId with keys "forward" and "back", which the hosted
        // page uses to ask for history moves.
        this.goForwardBinding = new NavigateForwardBinding();
        this.goBackBinding = new NavigateBackBinding();
    }

    @Override
    protected void updateToolBar() {
        super.updateToolBar();
        // The bindings are null until makeActions has run, and both are set together.
        if (goForwardBinding != null) {
            goForwardBinding.update();
            goBackBinding.update();
        }
    }

    // navigation helper bindings and actions
    private abstract class AbstractNavigateBinding extends AbstractEditorBinding implements IBindAction {

        /**
         * Links a named binding in the registry given by registryId to an editor action. The
         * page-side value reports whether the action is possible, and a run request performs it on
         * the UI thread.
         */
        protected AbstractNavigateBinding(String registryId, String bindKey) {
            super(registryId, bindKey);
        }
        protected abstract void performAction(Object parameters);

        public abstract void update();

        
        /**
         * The action is posted to the UI thread and the caller is told it is done at once with
         * null, before the navigation has happened.
         */
        public void run(final Object parameters, IFinishedWithResult result) {
                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                    
                        performAction(parameters);
                    }
                });

            result.done(null,  null);
        }

        /**
         * Skips values equal to the cached one and posts the update through the binding's realm.
         * Updates from the toolbar therefore send only real changes of the can-go state.
         */
        protected void setValue(final Object newValue) {
            if (!valuesEqual(this.fCachedValue, newValue)) {
                getRealm().asyncExec(new Runnable() {
                    public void run() {
                        AbstractNavigateBinding.this.setValue(newValue, null);
                    }
                });
            }
        }
    }

    private class NavigateForwardBinding extends AbstractNavigateBinding {

        protected NavigateForwardBinding() {
            super(HTMLBrowserPage.this.browserId, "forward"); //$NON-NLS-1$
        }

        protected void performAction(Object parameters) {
            getPceEditor().getNavigationHistory().goForward();
        }

        @Override
        public void update() {
            // Publishes whether history can move forward, which the page can use to enable its
            // control.
            setValue(getPceEditor().getNavigationHistory().canGoForward());
        }

    }

    private class NavigateBackBinding extends AbstractNavigateBinding {

        protected NavigateBackBinding() {
            super(HTMLBrowserPage.this.browserId, "back"); //$NON-NLS-1$
        }

        protected void performAction(Object parameters) {
            getPceEditor().getNavigationHistory().goBack();
        }

        public void update() {
            // Publishes whether history can move back.
            setValue(getPceEditor().getNavigationHistory().canGoBack());
        }

    }

}

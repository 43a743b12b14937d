package org.eclipse.rtsc.xdctools.model.ui.editors;

import com.ti.ccstudio.grace.ui.parts.GraphicalPropertiesViewer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.rtsc.xdctools.model.IExeUpdateJob;
import org.eclipse.rtsc.xdctools.model.ModelPlugin;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.cfgdata.CfgBridge;
import org.eclipse.rtsc.xdctools.model.cfgdata.CfgDataThread;
import org.eclipse.rtsc.xdctools.model.cfgdata.Command;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigModel;
import org.eclipse.rtsc.xdctools.model.cfgdata.IConfigNode;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ConfigFile;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.DisplayConnection;
import org.eclipse.rtsc.xdctools.model.elements.ExecutableFile;
import org.eclipse.rtsc.xdctools.model.elements.IModelNode;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.eclipse.rtsc.xdctools.model.elements.ModelUnit;
import org.eclipse.rtsc.xdctools.model.elements.ProductDescriptor;
import org.eclipse.rtsc.xdctools.model.elements.ProductViewRepository;
import org.eclipse.rtsc.xdctools.model.elements.ProfileStats;
import org.eclipse.rtsc.xdctools.model.parser.ConfigScriptFile;
import org.eclipse.rtsc.xdctools.model.parser.IScriptInfo;
import org.eclipse.rtsc.xdctools.model.parser.IScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.IScriptPacket;
import org.eclipse.rtsc.xdctools.model.parser.ScriptBridge;
import org.eclipse.rtsc.xdctools.model.parser.ScriptNode;
import org.eclipse.rtsc.xdctools.model.parser.Statement;
import org.eclipse.rtsc.xdctools.model.ui.actions.RedoAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.ShowHidePageAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.UndoAction;
import org.eclipse.rtsc.xdctools.model.ui.editors.annotations.ConfigDecorator;
import org.eclipse.rtsc.xdctools.model.ui.editors.annotations.ConfigValidationResults;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigImportModOperation;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigMemento;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigOpUndoContext;
import org.eclipse.rtsc.xdctools.model.ui.editors.operations.ConfigPositionUpdater;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.HTMLWebServerResourceMapper;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelSelectionProvider;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.eclipse.rtsc.xdctools.model.ui.graphical.databinding.BindingErrorManager;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.AbstractGraphicalPropertiesPage;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.AddressBarContentProvider;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.FatalErrorPage;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.GraphicalEditorPage;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.GraphicalPageRegistry;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.HTMLBrowserPage;
import org.eclipse.rtsc.xdctools.model.ui.graphical.parts.TooManyOpenEditorsInfoPage;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.IAddressBarContentProvider;
import org.eclipse.rtsc.xdctools.model.ui.jobs.ProductViewTreeBuilder;
import org.eclipse.rtsc.xdctools.model.ui.prefs.IModelPreferencesProvider;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.ITabDataViewerOwner;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.internal.registry.EditorDescriptor;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.ui.texteditor.ITextEditorActionDefinitionIds;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

import xdc.services.global.XDCException;
import xdc.services.spec.BrowserSession;
import xdc.services.spec.Node;
import xdc.services.spec.Pkg;
import xdc.services.spec.Unit;
import xdc.tools.Server;

@SuppressWarnings("restriction")
public class ProgramConfigurationEditor
    extends  AbstractNavigationEditor
    implements ICfgSessionEditor,
    							IModelObjectTreeOwner, IJobChangeListener, IGotoMarker, IModelPreferencesProvider 
{
	/**
	 * Text searched for inside exception messages in getProductViewModules; when loading a
	 * product-view module fails with a message containing it, the module's package is looked up
	 * instead.
	 */
	public static String IPRODUCT_VIEW_CONFIGS =
			"can't resolve name xdc.tools.product.IProductView";
	
    /**
     * Set by setModelPreferences; supplies the project properties, the session's preferences and
     * the temp config directory used when building the product view.
     */
    protected ModelPreferencesDelegate modelPreferences = null;
    
    
 	/**
 	 * Holds the file, document, server, undo context, script file and config model; most accessors
 	 * below delegate to it, so it must exist before they are called. Created in configSessionSetup
 	 * only when preferences and a config file are present, and nulled in dispose.
 	 */
 	CoreCfgSessionEditorImp cfgSession = null;
 	/**
 	 * Refreshed from the executable file in refreshConfigModel and initRootNode; initRootNode uses
 	 * it as the root name when there is no script file.
 	 */
 	String exeName = null;

 	/**
 	 * Created by setModelPreferences; when it is still null, createPages falls back to the plain
 	 * source page.
 	 */
 	Model model = null;

    /**
     * sourceEditor backs only the plain source page, editor is the ConfigEditor of the full
     * editor; getConfigEditor prefers editor when both exist.
     */
    ITextEditor sourceEditor = null;
    ConfigEditor editor = null;
    private PackagePropertiesPage propPage = null;
    

    /**
     * Set first in dispose so dispose runs once and job callbacks and queued runnables can tell
     * the editor is gone.
     */
    boolean disposed = false;

	private TreeViewer page1Viewer = null;
    static long lastMemUsed = 0;

    protected boolean pageActivate = false;

    /**
     * Created lazily in configEditorSetup or done, rebound and refilled after every config run,
     * then cleared and disposed in dispose.
     */
    protected ConfigValidationResults validationResults = null;
    private IAnnotationModel annotationModel = null;
    private ISelectionProvider formEditorSiteSelectionProvider = null;
    
    /**
     * Script text captured when the source page is created; exposed by getInitialText.
     */
    private String initialText = "";
    
    /**
     * When true createPages shows only the plain source page; createConfigEditor resets it, and
     * createPropertiesPages asserts it is false.
     */
    protected boolean createSourcePageOnly = false;
    
    /**
     * Absolute path of the opened script, set by configSessionSetup; together with exePkgName it
     * is required by makeConfigFile, which throws when either is null.
     */
    private String exeCfgFileName;
    /**
     * Package name from the executable update job, stored through setExecutable.
     */
    private String exePkgName;
    /**
     * Set only for FileEditorInput inputs, so getResource, getProject and all persisted page state
     * are absent for ConfigFile inputs.
     */
    private IFile configFileRsrc = null;
    private ModelObjectFactory modelObjectFactory;
    /**
     * Maps property objects to their open graphical pages; removePage drops entries and
     * createGEPPages adds them.
     */
    private GraphicalPageRegistry graphicalPages;
    /**
     * Forwards config model changes; rebuilt at the end of every done() and disposed in dispose.
     */
    private CfgBridge cfgBridge;
    private IExeUpdateJob exeUpdateJob;
    /**
     * Registered on the model in configSessionSetup and removed in dispose.
     */
    private ScriptBridge scriptBridge;
    
    UndoAction ceUndoAction = null;
    RedoAction ceRedoAction = null;
	private SelectionService selectionService;
	

    

	/**
	 * Context-menu toggles for the properties and source pages; their listeners in
	 * createCFolderTabMenu add or remove the pages, and other code sets their check state to
	 * match.
	 */
	private ShowHidePageAction showHidePropertiesPage = null;
    private ShowHidePageAction showHideSourcePage = null;
	
	private IPropertyChangeListener projectPropertiesChangeListener;
	/**
	 * Coalesces project property changes into one queued forced refresh; cleared at the start of
	 * done().
	 */
	protected boolean needsRefresh = false;
	private RTSCProjectProperties projectProperties;

	/**
	 * Started in setModelPreferences and stopped at the end of restoreGEPPages, timing the path to
	 * the first shown page.
	 */
	private ProfileStats showFirstPageProfile;
    
    /**
     * Listens to the executable update job. Any result other than the shared OK status instance
     * counts as failure; in that case a fatal error page is posted only when the result carries an
     * exception and no error page exists yet. On success the package name is recorded before
     * createConfigEditor, because makeConfigFile throws while exePkgName is null.
     */
    JobChangeAdapter jobChangeAdapter = new JobChangeAdapter() {
        public void done(IJobChangeEvent event) {
        	Display display = PlatformUI.getWorkbench().getDisplay();
        	// The job may finish after the workbench display is gone; posting UI work to a
        	// disposed display would fail, so the callback returns early.
        	if (display == null  || display.isDisposed())
        	{
        		return;
        	}
        	if ( isDisposed() )
        		return ;
        	if (event.getResult() != Status.OK_STATUS)
        	{
        		final Throwable cause = event.getResult().getException();
        		if (cause != null && errorReportPage == null) {
        			display.asyncExec(new Runnable() {
						public void run() {
							createFatalErrorPage(cause);
						}
					});
        		}
        		return;
        	}
        	setExecutable(exeUpdateJob.getPkgName());
        	// done runs on the job's thread, so page creation is posted to the UI thread; any
        	// exception there becomes a fatal error page unless one is already shown.
        	display.asyncExec(new Runnable() {
				public void run() {
		        	try {
						createConfigEditor();
					} catch (Exception e) {
						if (errorReportPage == null)
						{
							createFatalErrorPage(e);
						}
					}
				} 
        	});
        } 
    };
    
    /**
     * Last object given to setSelection or onNavigate; pushed into the properties page whenever
     * that page is created or selected.
     */
    private ModelObject currentSelection = null;
    private ModelDB modelDB;
    private Action closeAction;
    private Action closeOthersAction;
    private Action closeAllAction;
    /**
     * Non-null only while the source tab is hidden: removeSourcePage keeps the tab's control here
     * so showSourcePage can re-attach it.
     */
    private Control sourceEditorTabContent;
    /**
     * Until restoreGEPPages runs, non-navigating selections are only remembered in
     * initialGEPPageSelection and opened after the persisted pages have been restored.
     */
    private boolean initialGEPPagesRestored = false;
    private ModelObject initialGEPPageSelection = null;
    /**
     * Model guid to the name of the active sub-page inside a graphical page; filled from the
     * persisted property on restore and read back when storing.
     */
    private HashMap<String, String> activePageNameCache = new HashMap<String, String>();
    private AddressBarContentProvider.Factory addressBarContentProviderFactory;
    /**
     * At most one fatal error page; createGEPPages callers check it and removePage clears it.
     */
    AbstractPropertiesPage errorReportPage = null;
	private BindingErrorManager bindingErrorManager;
    
	
	public String getFileName() 
    {
        return cfgSession.getFileName();
    }
    
    public void setServer(Server server)
    {
        cfgSession.setServer(server);
    }
    
    public Server getServer()
    {
        return cfgSession.getServer();
    }
    
    public void endCfgSession()
    {
        cfgSession.endCfgSession();
    }
    
    public Command runExecFxn(HashMap<String, String> config)
    {
        return cfgSession.runExecFxn(config);
    }
    
    public String getUndoContextName()
    {
        return cfgSession.getUndoContextName();
    }

	public File getFile() {
		return cfgSession.getFile();
	}

	/**
	 * The full editor's ConfigEditor when present, otherwise the plain source editor; null when
	 * neither page was created.
	 */
	public ITextEditor getConfigEditor()
	{
		return editor != null ? editor : sourceEditor;
	}
	public boolean isDisposed() {
		return disposed;
	}

    /**
     * Tears down in a fixed order: the page layout is stored while the pages still exist,
     * listeners and helpers are released before the session, and the model is dropped last.
     */
    @Override
    public void dispose()
    {
    	if (disposed)
    	{
    		return;
    	}
    	// Set before anything else so queued runnables and job callbacks that check isDisposed
    	// stop touching the editor during and after teardown.
    	disposed = true;
    	CCSConfigEditorRegistry.getInstance().unregisterEditor(this);
		if (addressBarContentProviderFactory != null) {
			addressBarContentProviderFactory.dispose();
		}
		// Must run before the pages and properties page are disposed, since it reads the page
		// list, the active page index and whether propPage and the source tab are present.
		storeGEPPages();

    	if (this.ceUndoAction != null) 
    	{
    		ceUndoAction.dispose();
    		ceUndoAction = null;
    	}
    	
    	if (this.ceRedoAction != null) 
    	{
    		ceRedoAction.dispose();
    		ceRedoAction = null;
    	}
    	// The bridge is removed from the model while model is still set; model is only nulled
    	// further down.
    	if (scriptBridge != null)
    	{
    		model.removeModelObjectChangeListener(scriptBridge);
    		scriptBridge = null;
    	}
    	
    	if (validationResults != null)
    	{
    		validationResults.clear();
    		validationResults.dispose();
    		validationResults = null;
    	}
    	
    	if ( annotationModel != null )
    	{
    		annotationModel = null;
    	}
    	if (propPage != null)
    	{
    		propPage.dispose();
    		propPage = null;
    	}
    	
    	if (sourceEditor != null)
    	{
    		sourceEditor.dispose();
    		sourceEditor = null;
    	}
    	
    	if (editor != null)
    	{
    		editor.dispose();
    		editor = null;
    	}
    	
    	if (page1Viewer != null)
    	{
    		page1Viewer = null;
    	}
    	
    	if (cfgBridge != null)
    	{
    		cfgBridge.dispose();
    		cfgBridge = null;
    	}
        
        if (cfgSession != null)
        {
        	cfgSession.dispose();
            cfgSession = null;
        }
        
        super.dispose();
        
        if (formEditorSiteSelectionProvider != null)
        {
        	formEditorSiteSelectionProvider = null;
        }
        
        // Removes this editor from its own selection service, undoing the registration made in
        // init.
        if (getEditorSite() != null)
        	getSelectionService().removeSelectionListener(this);
        
        if (projectPropertiesChangeListener != null && projectProperties != null)
        {
        	projectProperties.removePropertyChangeListener(projectPropertiesChangeListener);
        	projectPropertiesChangeListener = null;
        }
        
        if (model != null)
        {
        	model = null;
        }
        
        if (bindingErrorManager != null) {
        	bindingErrorManager.dispose();
        	bindingErrorManager = null;
        }
        
        // Releases whatever the HTML resource mapper keeps for this editor, using the method name
        // as it stands.
        HTMLWebServerResourceMapper.factory.destory(this);
    }
    
	/**
	 * Reacts to selections from other workbench parts; its own selections are ignored to avoid
	 * feeding back. Only a TreeSelection whose first element is a ModelObject is taken, and it is
	 * applied with gotoPage false, so no page is forced to the front.
	 */
	public void onSelectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this)
			return;
        if (!(selection instanceof TreeSelection))
        {
        	return;
        }
		TreeSelection treeSel = (TreeSelection)selection;
		Object obj = treeSel.getFirstElement();
		if (!(obj instanceof ModelObject)) {
			return;
		}

		setSelection((ModelObject) obj, false);
	}

	/**
	 * Maps an object to the one whose page shows it: when script info is mapped, the mapped id is
	 * looked up in the model, otherwise the nearest enclosing module instance is used. Depends on
	 * the config script file, which createGEPPages checks first.
	 */
	public ModelObject getPropertyObject(ModelObject modelObject)
	{
		ModelObject propObject = null;
		IScriptInfo scriptInfo = getConfigScriptFile().getScriptInfoManager()
				.getScriptInfo(modelObject);
		if (scriptInfo.isMapped()) {
			propObject = model.get(scriptInfo.getMappedId());
		} else {
			propObject = ModelObject.findParentModInst(modelObject);
		}
		return propObject;
	}

	/**
	 * Opens or reuses the page for a selection. An existing page is reused unless stale; otherwise
	 * the spec object's package directory is searched for a page definition, climbing from an
	 * instance to its parent when needed. A found definition becomes an HTML or graphical page; if
	 * none is found the properties page is used. The original selection is then set on the chosen
	 * page and, when activate is true, that page is brought to the front.
	 */
	public void createGEPPages(ModelObject selection, boolean activate) {
		final ModelObject origSelection = selection;
		if (selection == null) {
			return;
		}
		if (getConfigScriptFile() == null) {
			return;
		}
		ModelObject tmpPropObject = getPropertyObject(selection);
		if (tmpPropObject == null) {
			return;
		}
		String activeInstanceId = null;
		// For instances the config node's display name, or the object's own display name when that
		// is null, is kept so a parent's graphical page can show this instance.
		if (selection.isInstance()) {
			ConfigNode node = selection.getConfigNode();
			if (node == null) {
				return;
			}
			activeInstanceId = node.getDisplayName();
			if (activeInstanceId == null) {
				activeInstanceId = selection.getDisplayName();
			}
		}

		ModelObject propObject = tmpPropObject;
		// A stale page is remembered so a new page can take its tab position before it is removed.
		AbstractPropertiesPage afPage = graphicalPages.get(propObject);
		AbstractPropertiesPage oldPage = null;
		if (afPage != null && afPage.isStale()) {
			oldPage = afPage;
			afPage = null;
		}

		Node specObj = null;
		File gep = null;
		Pkg desiredPkg = null;
		if (afPage == null) {
			specObj = propObject.getSpecObj();
			// has no local page. See if we get one from inheritance.
			while (specObj != null) {
				String pkgName = specObj.getPkgName();
				Pkg unitPkg = specObj.getSession().findPkg(pkgName);
				if (unitPkg != null) {
					desiredPkg = unitPkg;
					break;
				}
				break;
			}
		}
		// Search order within the package base directory: a gui directory means index.html, then
		// <Name>.xml, then <Name>.gep, with _inst added to the name for instances. Example: for an
		// instance whose spec name is Foo, Foo_inst.xml and Foo_inst.gep are tried; after moving
		// to a module parent, Foo.xml and Foo.gep are tried in the same directory, since specObj
		// and desiredPkg are not changed inside the loop.
		while (desiredPkg != null) {
			String desiredBaseDir = desiredPkg.getBaseDir();
			File pkgDir = new File(desiredBaseDir, "gui");
			if (pkgDir.exists() && pkgDir.isDirectory()) {
				gep = new File(pkgDir, "index.html");
				break;
			}
			String page = specObj.getName();
			if (selection.isInstance()) {
				page += "_inst";
			}
			gep = new File(desiredBaseDir, page + ".xml");
			if (!gep.exists()) {
				gep = new File(desiredBaseDir, page + ".gep");
				if (!gep.exists()) {
					gep = null;
				}
			}
			if (gep != null) {
				break;
			}

			// Only instances can fall back to their parent; a module without a page definition
			// ends the search.
			if (!selection.isInstance()) {
				break;
			}
			// If we have no .gep file for this instance, try to
			// apply a .gep for the parent module instead.
			selection = selection.getParent();
			propObject = getPropertyObject(selection);
			afPage = graphicalPages.get(propObject);
			oldPage = null;
			if (afPage != null && afPage.isStale()) {
				oldPage = afPage;
				afPage = null;
			}
			// If the parent already has an open graphical page, it is reused and switched to show
			// the original instance instead of opening another page.
			if (afPage != null && activeInstanceId != null
					&& afPage instanceof GraphicalEditorPage) {
				((GraphicalEditorPage) afPage)
						.setActiveInstanceByName(activeInstanceId);
				break;
			}
		}

		// if we have a gep file, create a page for it
		if (gep != null) {
			try {
				String homeModule = graphicalPages.getHomeModule(propObject);
				if (gep.getPath().endsWith("index.html")) {
					afPage = new HTMLBrowserPage(this, homeModule);
				} else {
					afPage = GraphicalEditorPage.create(new ModelContext(this,
							propObject.getId()), homeModule, activeInstanceId,
							gep);
				}
				afPage.initialize(ProgramConfigurationEditor.this);
				// A replacement page is inserted at the stale page's index before the stale page
				// is removed and disposed, so the tab keeps its position.
				if (oldPage != null) {
					addPage(pages.indexOf(oldPage), afPage);
					removePage(oldPage);
					oldPage.dispose();
				} else {
					// New pages are inserted at the properties page's index, or at the source
					// editor's when there is no properties page, so they appear before those tabs.
					addPage(propPage == null ? pages.indexOf(editor) : pages
							.indexOf(propPage), afPage);
				}
				graphicalPages.put(propObject, afPage);
				afPage.updateCloseOnTab();
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
		// With no graphical page the properties page is used, created on demand;
		// createPropertiesPages also activates it.
		if (afPage == null) {
			if (propPage == null) {
				// Create PropertiesPage if it is required.
				createPropertiesPages();
			}
			afPage = propPage;
		}
		// The original selection is passed, not the parent that may have been reached while
		// searching, so the page highlights the object the user picked.
		afPage.setSelection(origSelection);
		if (activate) {
			int aindex = getActivePage();
			int findex = pages.indexOf(afPage);
			if (aindex != findex) {
				// The previous page is captured before switching so it can be told it is no longer
				// active afterwards.
				IFormPage afPrev = getActivePageInstance();
				setActivePage(afPage.getId());
				if (afPrev != null
						&& afPrev instanceof AbstractPropertiesPage) {
					((AbstractPropertiesPage) afPrev).setActive(false);
				}
			}
		}
	}

	/**
	 * A script counts as a user script only for file inputs that are not in a directory named
	 * package, nor in a cfg directory inside one. Example: /proj/package/cfg/app.cfg gives false,
	 * /proj/src/app.cfg gives true.
	 */
	boolean isUserConfigurationScript()
	{
		boolean retVal = true;
		IEditorInput ei = getEditorInput();
		if (!(ei instanceof IFileEditorInput))
			return false;
		IFile fromFile = ((IFileEditorInput) ei).getFile();

		File ioFile = fromFile.getFullPath().toFile();
		File parentDir = ioFile.getParentFile();
		
		if (parentDir.getName().equals("package"))
			return false;
	
		if (parentDir.getName().equals("cfg"))
		{
			parentDir = parentDir.getParentFile();
			if (parentDir.getName().equals("package"))
			 {
			     return false;
			 }
		}
		return retVal ;
	}

    /**
     * Opens the script in the default editor registered for *.xs files; any failure there,
     * including a descriptor that is null or an editor that is not a text editor, falls back to a
     * plain TextEditor.
     */
    void createSimpleSourcePage() 
    {

    	IEditorPart ed = null;
		try {
			EditorDescriptor desc = (EditorDescriptor)PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("*.xs");
			ed = desc.createEditor();
			sourceEditor = (ITextEditor) ed;
		}
		catch (Exception ex)
		{
			if (ed != null)
			{
				ed.dispose();
				ed = null;
			}
	    	sourceEditor = new TextEditor();
		}
    	try {
			int index = addPage(sourceEditor, getEditorInput());
    		setPageText(index,ModelResourceManager.getResourceString("Editors.ProgramConfigurationEditor.Source")); 
		} catch (PartInitException e) {
	    	if (sourceEditor != null)
	    	{
	    		sourceEditor.dispose();
	    		sourceEditor = null;
	    	}
			// When the page cannot be added, the editor is disposed and the failure resurfaces as
			// an unchecked exception carrying the original message.
			throw new RuntimeException(e.getMessage());
		}

    }

    /**
     * Builds the source page around the ConfigEditor and wires its document into the session
     * before parsing the script once.
     */
    void createSourcePage() {
    	XDCLogger.Entering(this.getClass().getSimpleName(), "createSourcePage");
        try {
        	if (editor == null)
        	{
        		editor = new ConfigEditor(this);
        	}
            final String partName = getPartName();
            // The part name names the document position category; without a part name the fallback
            // name is used.
            String srcPageName = partName == null ? "Configuration" : partName;
            
            int index = addPage(editor, getEditorInput());
            String edTxt = ModelResourceManager.getResourceString("Editors.ProgramConfigurationEditor.Source");
            setPageText(index, edTxt);
            if (showHideSourcePage != null)
            {
        		showHideSourcePage.setChecked(true);
            }
            
            // Captured after the page is added, since the session reads its text from the editor's
            // document.
            initialText = getSourceText();
            IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
            
            String catName = ConfigScriptFile.getCatName(srcPageName);
            // IDocument rejects positions in a category that was not added, so both categories and
            // the updater are registered before the document reaches the session and the script is
            // parsed.
            doc.addPositionCategory( catName);
            doc.addPositionCategory(ConfigScriptFile.getCatName("xdc.cfg.Program"));
            
            ConfigPositionUpdater positionUpdater = new ConfigPositionUpdater(catName);
            doc.addPositionUpdater(positionUpdater);
            cfgSession.setDocument(doc);
            
            ITextEditor configEd = getConfigEditor();
            if (configEd instanceof ConfigEditor) {
                ConfigEditor aEd = (ConfigEditor)configEd;
                annotationModel = aEd.getAnnotationModel();
            }
            ConfigScriptFile scriptFile = cfgSession.getConfigScriptFile();
            if (scriptFile != null) {
            	scriptFile.parseConfigFile(true);
            }
        }
        catch (PartInitException e) {
            ErrorDialog.openError(getSite().getShell(), ModelResourceManager.getResourceString("ErrorCreatingNestedEditor"), null, e.getStatus()); 
        }
    	XDCLogger.Exiting(this.getClass().getSimpleName(), "createSourcePage");
    }

    public Document getDocument()
    {
    	return (Document) cfgSession.getDocument();
    }
    
    /**
     * Creates the package properties page, shows it, restores the current selection onto it and
     * ticks its menu toggle.
     */
    private void createPropertiesPages() {
    	assert createSourcePageOnly == false;
    	
		propPage = new PackagePropertiesPage();
		propPage.initialize(ProgramConfigurationEditor.this);
		try {
			// Without a source editor the page is appended; otherwise it is inserted at the
			// editor's index, placing it before the source tab. A failure to add it is ignored.
			if (editor == null) {
				addPage(propPage, getEditorInput());
			}
			else {
				addPage(pages.indexOf(editor), propPage, getEditorInput());
			}
		} 
		catch (PartInitException e) 
		{
		}
		page1Viewer = propPage.getTreeViewer();
        setActivePage(propPage.getIndex());
        if (currentSelection != null && !currentSelection.isDisposed()) {
        	propPage.setSelection(currentSelection);
        }
        if ( showHidePropertiesPage != null)
        {
        	showHidePropertiesPage.setChecked(true);
        }
        
        // Failed user operations recorded in the operation history are reported through a reporter
        // bound to the editor's shell.
        UserOperationErrorReporter reporter = new UserOperationErrorReporter(getSite().getShell());

        getOperationHistory().addOperationHistoryListener(reporter);

    }
    
    /**
     * Builds the pages only when the registry admits another editor; otherwise an information page
     * with a retry option is shown.
     */
    @Override
    protected void createPages()
    { 
    	if (CCSConfigEditorRegistry.getInstance().registerEditor(this))
    	{
    		// Non-user scripts, source-only mode and a missing model all end with a single plain
    		// source page and none of the setup below.
    		if (!isUserConfigurationScript() || createSourcePageOnly)
    		{
    			createSimpleSourcePage();
    			return;
    		}

    		if ( getModel() == null)
    		{
    			createSimpleSourcePage();
    			return;
    		}

    		configSessionSetup() ;
    		createCFolderTabMenu();
        	createSourcePage();
    		createUndoRedoActions();

        	createPropertiesPages();
        	startExeUpdateJob();
        	// The outline views are posted to run after page creation completes; the display check
        	// avoids posting to a disposed display.
        	Display display = PlatformUI.getWorkbench().getDisplay();
           	if (display == null  || display.isDisposed())
           	{
           		return;
           	}
        	display.asyncExec(new Runnable() {
                @Override
    			public void run() {
                	showOutlineViews();
    			}
        	});
        	addOnCloseListener();
    	}
    	else
    	{
    		// Too many open editors. We show the info message and an option to retry.
    		createTooManyEditorsInfoPage();
    	}
    
    }
    
    @Override
    public void setPageText(int index, String text) {
    	super.setPageText(index, text);
    }
 
    /**
     * Pending form edits are committed before the text editor reverts.
     */
    public void doRevertToSaved() {
    	commit(false);
    	getConfigEditor().doRevertToSaved();
    }
    /**
     * Saves the contents of this editor.
     * <p>
     * Implementors are expected to save the editor's contents. This method is
     * invoked when the "Save" menu item is selected in the File menu.
     * 
     */
    public void doSave(IProgressMonitor monitor) {
        // When binding errors exist the user may cancel; cancelling marks the monitor as cancelled
        // and nothing is saved.
        if (bindingErrorManager != null && bindingErrorManager.promptToCancelSaveOperation(getSite().getShell(), "Save")) {
            monitor.setCanceled(true);
            return;
        }
        
    	// Form pages are committed first so their pending edits are in the document before the
    	// text editor writes it.
    	commit(false);
    	getConfigEditor().doSave(monitor);
		IDocumentProvider provider = getConfigEditor().getDocumentProvider();
		if (provider != null) {
			IDocument doc = provider.getDocument(getConfigEditor()
					.getEditorInput());
			// After saving, the document's full text is also stored as the decoration overview for
			// the resource.
			if (doc != null) {
				/*
				 * Implicitly persist the doc in the graphical properties
				 * (decorator overlay).
				 */
				ConfigDecorator.storeDecorationFileOverview(doc.get(),
						getResource());
			}
		}
    }
    /**
     * Commits the managed form of every form page; pages without a form are skipped. All shown
     * callers pass false.
     */
    private void commit(boolean onSave) {
        for (Object page : pages) {
            if (page instanceof IFormPage) {
                IFormPage ipage = (IFormPage) page;
                IManagedForm form = ipage.getManagedForm();
                if (form == null)
            	{
                	continue;
           	
            	}
                form.commit(onSave);
            }
        }
     }
    

    
    
    /**
     * Re-runs the configuration: parses the script into a new root right away and, unless
     * validation is disabled, schedules a CfgDataThread whose completion is delivered to
     * changeListener (this editor's done() in the shown callers).
     */
    public void refreshConfigModel(boolean force, boolean debug, IJobChangeListener changeListener) {
    	
    	
    	ConfigFile cf = getConfigFile();
    	ExecutableFile ef = cf.getExecutableFile();
    	// Without an executable file there is nothing to run, and the model's validating flag is
    	// left unchanged.
    	if (ef == null)
    	{
    		return;
    	}
    	// Validating is switched on here and switched off by done() after the job completes.
    	model.setValidating(true);

    	commit(false);

    	
    	exeName = ef.getExeName();
    	ConfigScriptFile scriptFile = cfgSession.getConfigScriptFile();
    	getModel().startRebuild();
    	// A forced refresh fully resets the script file; otherwise only its state is cleared.
    	if (force)
    	{
    		scriptFile.reset();
    	}
    	else
    	{
    		scriptFile.clearState();
    	}
    	boolean syncDecorator = force;
    	CfgDataThread scriptJob = null;    
        // The job is created from the script lines before parsing, so it works on the text as it
        // stood at the start of the refresh.
        if (!model.getDisableValidate())
        {
            syncDecorator = syncDecorator || isDirty();
            List<String> input = scriptFile.getLines();
            scriptJob = cfgSession.getJobFactory().create(input, changeListener, this, false);
            scriptJob.setProfileSet(model.getProfileSet());
            scriptJob.setDebug(debug);
        }
        // Parsing and root building are timed under the parseScript profile item.
        ProfileStats parseScript = model.getProfileSet().getItem("parseScript");
        parseScript.start();
        scriptFile.parseConfigFile(false);
        initRootNode();
        parseScript.stop();
        // The job is scheduled only after initRootNode has installed the parsed root, which done()
        // later extends with config nodes.
        if (scriptJob != null) {
			IWorkbenchSiteProgressService siteProgress = getEditorSite().getAdapter(IWorkbenchSiteProgressService.class);
			siteProgress.schedule(scriptJob, 0, true);
        }
        else {
        	// No run when validation is off: nothing else would end the validation.
        	model.setValidating(false);
        }

    }
    
    /**
     * The model database is attached before the config model is handed to the session; a null
     * model is passed through unchanged.
     */
    @Override
    public void setConfigModel(IConfigModel configModel) {
    	if (configModel != null) {
    		configModel.setModelDB(getModelDB());
    	}
    	if (cfgSession != null)
        {
            cfgSession.setConfigModel(configModel);
        }
    }

   /**
    * Created lazily for getAdapter; onOutlinePageDisposed clears it only if the disposed page is
    * the current one, so an older page's disposal cannot drop a newer one.
    */
   private ConfigOutlinePage outlinePage = null;
   
   private ConfigOutlinePage getOutlinePage()
   {
	   if (outlinePage == null)
	   {
		   outlinePage = new ConfigOutlinePage(this);
	   }
	   return outlinePage;
   }
   
   void onOutlinePageDisposed(ConfigOutlinePage page) {
	   if (outlinePage == page) {
		   outlinePage = null;
	   }
   }

   /**
    * Uses page 0 as the editor part: after its save-as, its title becomes tab 0's text and its
    * input becomes this editor's input.
    */
   public void doSaveAs() {
	   if (bindingErrorManager != null && bindingErrorManager.promptToCancelSaveOperation(getSite().getShell(), "SaveAs")) {
		   return;
	   }
	   commit(false);
	   IEditorPart editor = getEditor(0);
	   editor.doSaveAs();
	   setPageText(0, editor.getTitle());
	   setInput(editor.getEditorInput());
   }
   
   /**
    * An XDCException from setup is only logged; the full editor mode is still enabled and the
    * refresh still runs.
    */
   public void createConfigEditor() {
       try {
       	configEditorSetup() ;
       } catch (XDCException e) {
       	XDCLogger.LogException(e);
       }
       createSourcePageOnly = false;
       refreshConfigModel(false, false, this);
   }
   
	/**
	 * Both actions are bound to the ConfigEditor and given the standard text editor ids so
	 * getAction returns them for undo and redo.
	 */
	protected void createUndoRedoActions() {
		ceRedoAction = new RedoAction(this, ModelResourceManager.getResourceBundle(), "ConfigEditor.REDO.", editor);
		this.ceRedoAction.setActionDefinitionId(ITextEditorActionDefinitionIds.REDO);
		this.ceUndoAction = new UndoAction(this, ModelResourceManager.getResourceBundle(), "ConfigEditor.UNDO.", editor);
		this.ceUndoAction.setActionDefinitionId(ITextEditorActionDefinitionIds.UNDO);
		getEditorSite().getActionBars().setGlobalActionHandler(ITextEditorActionConstants.UNDO, ceUndoAction);
		getEditorSite().getActionBars().setGlobalActionHandler(ITextEditorActionConstants.REDO, ceRedoAction);
    }

	/**
	 * Only the undo and redo ids are answered here; every other id gives null.
	 */
	public IAction getAction(String actionID) {
		IAction result = null;

		if (actionID.equals(ITextEditorActionConstants.UNDO)) {
			result = ceUndoAction;
		} else if (actionID.equals(ITextEditorActionConstants.REDO)) {
			result = ceRedoAction;
		}
		return result;
	}

/**
 * Create a ConfigFile object
 */
private ConfigFile makeConfigFile() throws XDCException
{
    // Both names must already be set. The executable's package is found on the package path and
    // turned into a package model object, whose first executable is paired with the script file
    // and the package base directory.
    if (exePkgName == null)
    {
    	throw new XDCException("org.eclipse.rtsc.xdctools.INTERNAL", "exePkgName has not been set");
    }
    if (exeCfgFileName == null) {
    	throw new XDCException("org.eclipse.rtsc.xdctools.INTERNAL", "exeCfgFileName has not been set");
    }
    
    BrowserSession session = getModelDB().getSpecSession();
    Pkg exePkg = session.findPkg(exePkgName);
    if (exePkg == null){
    	throw new XDCException("org.eclipse.rtsc.xdctools.INTERNAL", new StringBuilder("can't find ").append(exePkgName).append(" on package path").toString());
    }

	// Depth 1 is passed to the factory for the package object; a null result means the factory
	// failed.
	ModelPackage parent = (ModelPackage) getModelObjectFactory().createModelObject(exePkg, exePkg,
    			(ModelObject) null, 1);
    if (parent == null)
	{
    	throw new XDCException("org.eclipse.rtsc.xdctools.INTERNAL", "Error in ModelObjectFactory.createModelObject");
	}
    ExecutableFile ef = parent.getExecutableList(true).get(0);
    if (ef == null)
	{
    	throw new XDCException("org.eclipse.rtsc.xdctools.INTERNAL", "Error in parent.getExecutableList");
	}
    
    File dirExeFile = new File(exePkg.getBaseDir());
    
    File exeCfgFile = new File(exeCfgFileName);
    ConfigFile cfgFile = new ConfigFile(exeCfgFile,dirExeFile, ef);
    if (configFileRsrc != null)
    {
    	cfgFile.setProject(configFileRsrc.getProject());
    }
    
 

    return cfgFile;
}



/**
 * Set-up cfgSession, and cfgScriptFile
 */
private void configSessionSetup() 
{
	// Ensures a ConfigEditor exists, records the script path and part name for either input kind,
	// then creates the session and script file and registers the script bridge on the model.
	if (editor == null)
	{
    	editor = new ConfigEditor(this);
	}
	
    ConfigFile configFile = null;
    // A ConfigFile input is used as is; for a workspace file a ConfigFile is built with the file's
    // directory and no executable, and the workspace resource is kept.
    if (getEditorInput() instanceof ConfigFile)
    {
        configFile = (ConfigFile) getEditorInput();
        File theFile = ((ConfigFile) getEditorInput()).getFile();
        setConfigFile(theFile);
        setPartName(theFile.getName());
    } 
    else if (getEditorInput() instanceof FileEditorInput)
    {
    	configFileRsrc = ((FileEditorInput)getEditorInput()).getFile();
        setPartName(configFileRsrc.getName());
        File theFile = configFileRsrc.getLocation().toFile();
        setConfigFile(theFile);
        configFile = new ConfigFile(theFile, theFile.getParentFile(), null);
        configFile.setResource(configFileRsrc);
    }  
   
     
    // The session is created only when preferences are set and a config file was found.
    if (getModelPreferences() != null && configFile != null)
    {
        cfgSession = new CoreCfgSessionEditorImp(getModelPreferences(),getModelObjectFactory());
        cfgSession.setConfigFile(configFile);
    }
    
    

    // The script file is named after the script's file name, e.g. app.cfg for /proj/src/app.cfg.
    String exeCfgFileName = this.exeCfgFileName;
    exeName = new File(exeCfgFileName).getName();
    ConfigScriptFile scriptFile = new ConfigScriptFile(this, 
    		this, exeCfgFileName, exeName);
    cfgSession.setConfigScriptFile(scriptFile);
    
    scriptBridge = new ScriptBridge(this);
    getModel().addModelObjectChangeListener(scriptBridge);
}

/**
 * Set-up config editor
 */
private void configEditorSetup() throws XDCException
{
	// Does nothing once disposed. Builds the executable-aware ConfigFile, installs it in the
	// session and picks up the ConfigEditor's annotation model.
	if (isDisposed())
	{
		return;
	}
    ConfigFile cf = makeConfigFile();
    cfgSession.setConfigFile(cf);
    ITextEditor configEd = getConfigEditor();
    if (configEd instanceof ConfigEditor) {
        ConfigEditor aEd = (ConfigEditor)configEd;
        if (aEd != null) {
            annotationModel = aEd.getAnnotationModel();
			// Validation results are created once, bound to the config file's resource and the
			// editor.
			if (validationResults == null) {
				validationResults = new ConfigValidationResults(cf.getResource(), aEd);
			}
        }
    }

}


    	
    
    /**
     * Null for ConfigFile inputs, since only FileEditorInput sets configFileRsrc.
     */
    public IFile getResource() {
        return configFileRsrc;
    }
    /**
     * Returns the IProject that is the resource
     * associated with this editor
     * @return the project, or null if there is no resource
     */
    public IProject getProject()
    {
        return this.configFileRsrc != null ? this.configFileRsrc.getProject() : null;
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    	init(site, input, false);
    }
   
    /**
     * Initialize the editor and, unless only the source page is wanted,
     * set up the config editor
     */
    public void init(IEditorSite site, IEditorInput input, boolean createSourcePageOnly) throws PartInitException {
    	// Any exception thrown during initialisation, including a setup XDCException, is rethrown
    	// as PartInitException with its localised message.
    	String method = "init";
    	try 
    	{
    		XDCLogger.Entering(this.getClass().getSimpleName(), method);
    		super.init(site, input);
    		// The editor listens to its own selection service; dispose removes the listener.
    		getSelectionService().addSelectionListener(this);

    	    if (!createSourcePageOnly)
    	    {
    	       try {
    	    	   configEditorSetup();
    	       } catch (XDCException e) {
    	           	XDCLogger.LogException(e);
    	           	throw new PartInitException(e.getLocalizedMessage());
    	       }
    	    }
    	} 
    	catch (RuntimeException e) {
    		throw new PartInitException(e.getLocalizedMessage()); 
    	}
    	catch (Exception e) {
    		throw new PartInitException(e.getLocalizedMessage()); 
    	} finally {
    		XDCLogger.Exiting(this.getClass().getSimpleName(), method);
    	}
    }
    
    public IAnnotationModel getAnnotationModel() {
        return editor.getAnnotationModel();
    }

	
    public String getInitialText() {
        return initialText;
    }

	public ConfigOpUndoContext getUndoContext() {
		return cfgSession.getUndoContext();
	}

	public IOperationHistory getOperationHistory() {
		return cfgSession.getOperationHistory();
	}
	
	public void flushOperationHistory()
	{
		cfgSession.flushOperationHistory();
	}

    /**
     * Always false, so the workbench does not offer Save As for this editor.
     */
    public boolean isSaveAsAllowed() {
        return false;
    }
    
	public Composite getContainer() {
		return super.getContainer();
	}

	public void updateSourceText(String srcText) {
		cfgSession.updateSourceText(srcText);
	}
	
	public String getSourceText() {
		return cfgSession.getSourceText();
	}

	protected void addPages() {
		createPages(); 
	}
	public ConfigFile getConfigFile() {
		return cfgSession.getConfigFile();
	}

	/**
	 * Sets the job that determines the executable package
	 */
	public void setExeUpdateJob(IExeUpdateJob job) {
		exeUpdateJob = job;
	}
	
	public IExeUpdateJob getExeUpdateJob() {
		return exeUpdateJob;
	}
	
	/**
	 * The adapter is attached before the job is scheduled so its completion cannot be missed; the
	 * site progress service shows the editor as busy while it runs.
	 */
	public void startExeUpdateJob() {
		if (exeUpdateJob != null) {
			Job job = exeUpdateJob.getJob();
			job.addJobChangeListener(jobChangeAdapter);
			IWorkbenchSiteProgressService siteProgress = getEditorSite().getAdapter(IWorkbenchSiteProgressService.class);
			siteProgress.schedule(job, 0, true);
		}
	}
	
	
	/**
	 * Stores the absolute path that makeConfigFile later requires.
	 */
	private void setConfigFile(File theFile) {
		exeCfgFileName = theFile.getAbsolutePath();
	}

	public void setExecutable(String pkgName)
	{
		exePkgName = pkgName;
	}
	
	
	public ModelObject findModelObject(String id)
	{
		ModelObject mo = null;
		mo = model.get(id);
		return mo ;
	}
	
	/**
	 * 
	 * @return the framework ConfigScriptFile
	 */
	public ConfigScriptFile getConfigScriptFile()
	{
		return cfgSession != null ? cfgSession.getConfigScriptFile() : null;
		
	}


	
	
	/**
	 * These job callbacks, together with running, scheduled and sleeping, only read the result and
	 * change nothing; done carries the work.
	 */
	public void aboutToRun(IJobChangeEvent event) {
		event.getResult();
	}
	public void awake(IJobChangeEvent event) {
		event.getResult();
	}
	/**
	 * Receives completion of a CfgDataThread and merges its config model into the model. Other job
	 * types are ignored, and a thread that is already disposed only resyncs the validating flag
	 * with the factory.
	 */
	public void done(IJobChangeEvent event) {
		String method = "done";
		XDCLogger.Entering(this.getClass().getSimpleName(), method);
		// Cleared for every finished job, so a later project property change can queue another
		// refresh.
		needsRefresh = false;
		Job j = event.getJob();
		if ( !(j instanceof CfgDataThread))
		{
			return;
		}
		final CfgDataThread jt = (CfgDataThread)j ;
		if ( jt.isDisposed())
		{
			// leave like we found it

			if (model != null && cfgSession != null)
			{
				model.setValidating(cfgSession.getJobFactory().isRunning());
			}
			return ;
		}
		// Without a site, shell or live display the results cannot be applied, so the thread is
		// stopped instead.
		IWorkbenchPartSite site = getSite();
		if (site == null)
		{
			jt.stop();
			return;
		}
		Shell shell = site.getShell();
		if ( shell == null)
		{
			jt.stop();
			return;
		}
		Display disp = shell.getDisplay();
		if ( disp == null || disp.isDisposed())
		{
			jt.stop();
			return ;
		}
		// syncExec applies all model changes on the UI thread and finishes before the bridge is
		// rebuilt below.
		disp.syncExec(new Runnable() {
			public void run() {
				if ( isDisposed() )
					return ;
				ModelObjectRoot root = null;
				Server server = jt.getServer();
				cfgSession.setServer(server);
                IConfigModel cm = jt.getConfigModel();
                if (cm != null)
                {
                	setConfigModel(cm);
                }
                // A command status of -2 ends the session right after the server has been taken
                // from the thread.
                if (jt.getCommandStatus() == -2)
                {   
                    cfgSession.endCfgSession();
                }
				if (cm != null) {
					if (validationResults == null)
					{
						validationResults = new ConfigValidationResults(cfgSession.getConfigFile().getResource(), editor);
					}
					// The old bridge is detached from the previous config model before the factory
					// switches to the new one.
					if ( cfgBridge != null && getModelObjectFactory().getConfigModel() != null)
					{
						getModelObjectFactory().getConfigModel().removeModelListener(cfgBridge);
					}
                    getModelObjectFactory().setConfigModel(cm);
					HashMap iDToModelIDMap = cm.getModelIdToNodeIdMap();
					if (iDToModelIDMap != null) {
						ConfigScriptFile scf = getConfigScriptFile();
						scf.mergeNodeIds(iDToModelIDMap);
					}
					// The config root is built to depth 20 and only serves as a carrier; its
					// children are moved under the existing model root below.
					IConfigNode cr = cm.getRootNode();
					if (cr != null)
					{
						root = getModelObjectFactory().createRoot(cr, 20);
						root.setImageKey("image.xgconf_comp");
					}
					// Collects config nodes to merge: all top-scope modules by id, plus modules
					// defined in the script but missing from the top scope. Example: a script
					// defining a.b.M in package a.b finds the package element a.b under the config
					// root, then its module element a.b.M; if either is missing the module is
					// skipped.
					HashMap<String,IConfigNode> moMap = new HashMap<String,IConfigNode>();
					for (IConfigNode n : cm.getTopScopeModules())
					{
						moMap.put(n.getId(), n);
					}
					for (IScriptPacket p : getConfigScriptFile().getScriptPackets())
					{
						for (Statement stmt : p.getStatements())
						{
							for (IScriptNode d : stmt.getDefs())
							{
								if (d.isModule())
								{
									String modId = d.getName();
									if ( !moMap.containsKey(modId))
									{
										String pkgName = d.getSpecPkg().getName();
										IConfigNode pn = null;
										for (IConfigNode e : cr.getElements())
										{
											if ( e.isPackage())
											{
												String pid = e.getId();
												if (pid != null) 
												{
													if (pid.equals(pkgName))
													{
														pn = e;
														break;
													}
												}
											}
										}
										if (pn == null)
										{
											continue;
										}
										IConfigNode cn = null;
										for (IConfigNode n : pn.getElements())
										{
											if (n.isModule())
											{
												String pid = n.getId();
												if (pid != null) 
												{
													if (pid.equals(modId))
													{
														cn = n;
														break;
													}
												}
											}
										}
										if (cn == null)
										{
											continue;
										}
										moMap.put(modId, cn);
									}
									
								}
							}
						}
					}
					// The config modules are added to the current model root, the one initRootNode
					// built from the script, rather than replacing it; the collected nodes are
					// then merged into it.
					List configModules = root.getChildren();
					ModelObjectRoot tempRoot = findFullModelRoot();
					for (int i = 0; i < configModules.size(); i++)
					{
						ModelObject configMO = (ModelObject)configModules.get(i);
						tempRoot.addChild(configMO);
						configMO.setDisplayParent(tempRoot);
					}
					mergeConfigNodes(moMap.values(), tempRoot);
					root = tempRoot;
					getModel().endRebuild();
					getModel().setRoot(root);
					moMap.clear();
					ConfigScriptFile scf = getConfigScriptFile();
			
					// Refreshed after the root changes so script info mapping, used by
					// getPropertyObject, sees the new objects.
					scf.getScriptInfoManager().refresh();
                   
					// Results are rebound to the current resource, context, script and model, then
					// cleared and refilled from the first element of the config errors: strings
					// and exceptions are parsed, other entries skipped.
					validationResults.setResourceFile(cfgSession.getConfigFile().getResource());
					validationResults.setContext(cfgSession.getUndoContextName());
					validationResults.setConfigScriptFile(getConfigScriptFile());
					validationResults.setModel(getModel());
					validationResults.clear();
					Object[] elist = (Object[]) cm.getCfgErrors().get(0);
					for (int i = 0; (elist != null) && (i < elist.length); i++) {
						Object error = elist[i];
						if (error instanceof String) {
							validationResults.parseResults((String) error);
						}
						else if (error instanceof Exception) {
							validationResults.parseResults((Exception) error);
						}
					}
					editor.setProblemSet(model.getProblemSet());
					if (!validationResults.isEmpty()) {
						showProblemsView();
					}
				}
				else
				{
					model.getRoot().setImageKey("image.task_error");
				}
			}   
		});

		// The previous bridge is always dropped; a new one is built only if the editor was not
		// disposed while the results were applied.
		if (cfgBridge != null) {
			cfgBridge.dispose();
			cfgBridge = null;
		}
		if (disposed) {
			jt.stop();
			return;
		}
		cfgBridge = new CfgBridge(getModel(),
				getConfigScriptFile(), getServer());
		// The server takes an edit before the script bridge rewrites the script and runs it again.
		getModel().removeModelObjectChangeListener(scriptBridge);
		getModel().addModelObjectChangeListener(scriptBridge);
		if (cfgSession != null && cfgSession.getConfigModel() != null) { 
			cfgSession.getConfigModel().addModelListener(
				cfgBridge);
		}
		// The validating flag is cleared on the UI thread, after the updates above.
		disp.asyncExec(new Runnable() {
			public void run() {
				if (model != null)
				{
					model.setValidating(false);
				}
			}
		});

		jt.dispose();
		XDCLogger.Exiting(this.getClass().getSimpleName(), method);
	}
   
   
    	
   /**
    * Returns the first node whose key equals the target's key, or null. The key is the spec
    * object's qualified name, or the node id when there is no spec object. Example: a node with
    * spec a.b.M matches a target whose id is a.b.M and that has no spec object.
    */
   public IModelNode findNode(IModelNode[] nodes, IModelNode node)
   {
	   IModelNode foundIt = null;
	   Node spNode = null;
	   String mId = null;
	   String tid = null;

	   for (int i = 0; i < nodes.length; i++)
	   {
		   spNode = nodes[i].getSpecObj();  
		   mId = spNode == null ? nodes[i].getId() : spNode.getQualName();
		   spNode = node.getSpecObj();
		   tid = spNode == null ? node.getId() : spNode.getQualName();
		   
		   if (mId.compareTo(tid) == 0)
			   {
			   	foundIt = nodes[i];
			   	break;
			   }

	   }
	   return foundIt;
   }
    
 
	/**
	 * Builds the model root from the parsed script, or a bare root named after the executable,
	 * then groups package-less units under one package object per package name and installs the
	 * root.
	 */
	private void initRootNode() 
	{

        ConfigFile cf = getConfigFile();
        if (cf != null)
        {
        	ExecutableFile ef = cf.getExecutableFile();
        	if (ef != null)
        	{
        		exeName = ef.getExeName();
        	}
        }
    	ConfigScriptFile scriptFile = getConfigScriptFile();
    	ModelObjectRoot rt = null;
    	// The old root's owner is cleared before the new root takes over.
    	ModelObjectRoot old = model.getRoot();
    	if (old != null)
		{
			old.setOwner(null);
		}
    	// Depth 4 is passed for the script root, and it uses the script file's own factory.
    	if (scriptFile != null)
    	{
    		ScriptNode root = scriptFile.getRootNode();
    		rt = getModelObjectFactory().createRoot((IScriptNode) root, 4);
    		rt.setFactory(scriptFile.getFactory());
    		rt.setOwner(this);
    	}
		else
		{
			String root = exeName;
			rt = getModelObjectFactory().createRoot(root);
			rt.setOwner(this);
		}
    	
    	
    	if (rt != null) {
    		rt.setImageKey("image.xgconf_comp");
    		java.util.List children = rt.getChildren();
    		if ( children != null )
    		{
	    		ModelPackage pkg;
	    		// One package object per package name. Example: units x.A and x.B both end up
	    		// under a single package object x.
	    		HashMap<String, ModelPackage> table = new HashMap<String, ModelPackage>();
	    		for (int i = 0; i < children.size(); i++)
	    		{
	    			if (!(children.get(i) instanceof ModelUnit))
	    				continue;
	    			ModelUnit unit = (ModelUnit)children.get(i);
	    			if (unit.getPackage() != null)
	    			{
	    				continue;
	    			}
	    			// Units whose spec object or spec package cannot be loaded are logged and stay
	    			// directly under the root.
	    			Unit u = (Unit) unit.getSpecObj();
	    			if (u == null)
	    			{
	    				XDCLogger.Trace(Level.SEVERE, "msg.error.FailedModuleLoad",  unit.getName());
	    				continue;
	    			}
	    			String pName = u.getPkgName();
	    			Pkg specPkg = (Pkg)u.getParent();
	    			if (specPkg == null)
	    			{
	    				XDCLogger.Trace(Level.SEVERE, "msg.error.FailedPackageLoad", pName);
	    				continue;
	    			}
	    			pkg = table.get(pName);
	    			//
	    			// If package not there in global table
	    			// create a new one
	    			//
	    			if (pkg ==  null)
	    			{
	            		pkg = (ModelPackage)getModelObjectFactory().createModelObject(specPkg, specPkg, rt, 4);
	    				table.put(pName, pkg);
	    			}

	    			pkg.addChild(unit);

	                //
	                // unit->pkg
	                //
	                unit.setDisplayParent(pkg);
	    		}
	    	}
    		// Installing the root is what ShowFirstPage watches for under the root property.
    		getModel().setRoot(rt);

    	}

	}
    
	/**
	 * Merges config nodes into the children of parent. Unmatched nodes get new model objects, with
	 * a package object created when they have none; a node matching an existing object replaces
	 * that object's model node and children. Nothing happens when parent has no children.
	 */
	public void mergeConfigNodes(Collection<IConfigNode> nodes, ModelObject parent)
	{
		java.util.List existMOs = parent.getChildren();
		if (existMOs == null)
		{
			return;
		}
		if (existMOs.size() == 0)
		{
			return;
		}
		for (IConfigNode node : nodes)
		{
			IModelNode mo = findNode((IModelNode[])existMOs.toArray(new IModelNode[0]), node);
			if (mo == null)
			{
				// The new object goes under the existing child that matches the node's parent, or
				// under parent itself; depth 20 is passed to the factory.
				ModelObject parentObj = (ModelObject)findNode((IModelNode[])existMOs.toArray(new IModelNode[0]), node.getParent());
				if (parentObj == null)
				{
					parentObj = parent;
				}
				ModelObject moNew = getConfigScriptFile().getFactory().createModelObject
				    (node, parentObj, 20);
				if (moNew != null)
				{
					// An object the factory already placed in a package is left as created;
					// otherwise a package object is made from the spec session, or only the error
					// is logged when the package is unknown.
					if (moNew.getPackage() == null)
					{
						Unit cdnmod = (Unit) node.getSpecObj();
						String pkgName = cdnmod.getPkgName();
						
						
						//
						// If this package hasn't been found, create a new one using the factory
						//
						BrowserSession session = getModelDB().getSpecSession();
						Pkg specPkg = session.findPkg(pkgName);
						if (specPkg == null) {
							XDCLogger.Trace(Level.SEVERE, "msg.error.FailedPackageLoad", pkgName);
						}
						else  {
							ModelPackage pkg = (ModelPackage)getConfigScriptFile().getFactory().createModelObject(specPkg, specPkg,
				        		parent,  0);
							if ( pkg != null) {
								pkg.addChild(moNew);
								parent.addChild(moNew);
								moNew.setParent(pkg);
			
								//
								// mo->pkg
								//
								moNew.setDisplayParent(parent);
							}
							else {
								parent.addChild(moNew);
								moNew.setParent(parent);
			
								// mo->pkg
								moNew.setDisplayParent(parent);
							}
						}
					}
					moNew.refreshCustomProperties();
				}
				
			}
			//
			// If there is a collision with an empty
			// placeholder, that is OK. We
			// assume this is it, and zap it.
			//
			else if (mo instanceof ModelObject) {
				ModelObject sumObj = (ModelObject) mo;
				sumObj.removeChildren();
				sumObj.setModelNode(node);
			}
		}
		// Create children after the Model object is created
		parent.refreshCustomProperties();
	}


	
	/**
	 * Does nothing beyond reading the result and checking the job type.
	 */
	public void running(IJobChangeEvent event) {
		event.getResult();
		Job j = event.getJob();
		if ( !(j instanceof CfgDataThread) )
		{
			return ;
		}

	}
	public void scheduled(IJobChangeEvent event) {
		event.getResult();
	}
	public void sleeping(IJobChangeEvent event) {
		event.getResult();
	}
	
    /**
     * Lets the active nested editor or the active form page handle the marker when it can.
     */
    public void gotoMarker(IMarker marker)
    {
    	IGotoMarker gotoer = null;
    	if (getActiveEditor() instanceof IGotoMarker)
    	{
    		gotoer = (IGotoMarker) getActiveEditor();
    	}
    	else if (getActivePageInstance() instanceof IGotoMarker)
    	{
    		gotoer = (IGotoMarker) getActivePageInstance();
    	}
    	if (gotoer != null)
    	{
    		gotoer.gotoMarker(marker);
    		return;
    	}
        // Otherwise the marker's location attribute is treated as a model id with / and : turned
        // into dots, e.g. a/b:c becomes a.b.c, and navigation happens only if it resolves to a
        // module or instance.
        String id = null; 
        try {
            Object o = marker.getAttribute(IMarker.LOCATION);
            if (o instanceof String)
            {
                id = (String)o;
            }
        }
        catch (CoreException e) {}
        if ( id == null )
        {
        	return ;
        }
        // Convert UUID to Id
        id = id.replaceAll("[/:]",".");
		if (canNavigateToSelection(id)) {
			navigateToSelection(id);
		}
    }

    
    /**
     * Looks the page up by its page id; null when the properties page is not open.
     */
    public ITabDataViewerOwner getPropertiesPage()
    {
    	ITabDataViewerOwner propView = null;
    	IFormPage p = findPage("org.eclipse.rtsc.xdctools.model.ui.editors.PackagePropertiesPage");
    	if (p instanceof ITabDataViewerOwner)
    	{
    		propView = (ITabDataViewerOwner) p;
    	}
    	return propView;
    }

    /**
     * The current model root; done() adds config modules under it.
     */
    protected ModelObjectRoot findFullModelRoot()
    {
        ModelObjectRoot rt = null;

        rt = model.getRoot();
        return rt;
    }
    
    /**
     * Opens the outline and package views unless the decoration stored for the file carries the
     * literal label checked here. With that label, only views already open are brought forward,
     * and when the package view is not open a product view tree is built in a background job
     * instead.
     */
    private void showOutlineViews() {
    	IEditorSite editorSite = getEditorSite();
    	if (editorSite == null) {
    		return;
    	}
    	IWorkbenchPage workbenchPage = ((IWorkbenchPartSite)editorSite).getPage();
    	if (workbenchPage == null) {
    		return;
    	}
    	try {
    		boolean show = true;
    		ConfigDecorator.initializeDecoratorFromFile(getResource());
    		String decorationLabel = ConfigDecorator.getDecorationText(getResource());
    		if (decorationLabel != null && decorationLabel.equals("Grace")) {
        		show = false;
    		}
    		if (show) {
        		workbenchPage.showView("org.eclipse.ui.views.ContentOutline");
        		workbenchPage.showView("org.eclipse.rtsc.xdctools.model.ui.views.packageView");
			}
    		else {
    			IViewPart contentOutline = workbenchPage.findView("org.eclipse.ui.views.ContentOutline");
				IViewPart packageView = workbenchPage.findView("org.eclipse.rtsc.xdctools.model.ui.views.packageView");
				

				if (contentOutline != null) {
    		    	workbenchPage.showView("org.eclipse.ui.views.ContentOutline");
    			}
				if (packageView != null) {
					workbenchPage.showView("org.eclipse.rtsc.xdctools.model.ui.views.packageView");
				}
				else {
					//Create product view

					try {
						ModelObjectRoot root = modelObjectFactory.createRoot("");

						RTSCProjectProperties projectProperties = getRTSCProjectProperties();
						projectProperties.initializeXDCProperties();
						
						BrowserSession session = getModelDB().getSpecSession();
						ProductViewTreeBuilder builder = new ProductViewTreeBuilder(null, model,
							getProductViewModules(getRTSCProjectProperties(), session), root, 
							getRTSCProjectProperties(), getModelPreferences().getTempConfigDirLocation());
						
						IWorkbenchSiteProgressService siteProgress = getEditorSite().getAdapter(IWorkbenchSiteProgressService.class);
						siteProgress.schedule(builder, 0, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
    	} catch (PartInitException e) {
    		XDCLogger.LogException(e);
    	}
    }
    
    /**
     * Builds the product-view module list from the plugin to module map. A module whose load fails
     * with IPRODUCT_VIEW_CONFIGS in the message is looked up by package name with the last two
     * segments removed, e.g. a.b.C.D gives a.b. A module is kept, and its repository registered,
     * only when the repository's canonical path maps back to the same plugin.
     */
    public static List<String> getProductViewModules(RTSCProjectProperties projectProperties, BrowserSession session) throws IOException {
    	List<String> productViewModules = new ArrayList<String>();
		for (String pluginName : projectProperties.getPluginName2ProductViewModuleMap().keySet()) {
			String moduleName = projectProperties.getPluginName2ProductViewModuleMap().get(pluginName);
			Unit module = null;
			Pkg moduleSpecPkg = null;
			try {
				module = session.loadUnit(moduleName);
				
				if (module == null) {
					continue;
				}
				moduleSpecPkg = (Pkg)module.getParent();
			}
			catch (Exception e) {
				if (e.getMessage().contains(IPRODUCT_VIEW_CONFIGS)) {
					try {
						moduleSpecPkg = session.findPkg(moduleName.replaceAll("\\.\\w*\\.\\w*$", ""));
					}
					catch (Exception e1) {
						
					}
				}
			}
			if (moduleSpecPkg == null) {
				continue;
			}
			String key = new File(moduleSpecPkg.getRepository()).getCanonicalPath();
			String oldPluginName = projectProperties.getRepository2PluginNameMap().get(key);
			if (pluginName.equals(oldPluginName)) {
				productViewModules.add(moduleName);
				projectProperties.addProductViewRepository(moduleName,moduleSpecPkg.getRepository());
			}
		}
		return productViewModules;
    }

	/**
	 * Brings the problems view forward; failures to open it are ignored.
	 */
	private void showProblemsView() {
    	IEditorSite editorSite = getEditorSite();
    	if (editorSite == null) {
    		return;
    	}
    	IWorkbenchPage workbenchPage = ((IWorkbenchPartSite)editorSite).getPage();
    	if (workbenchPage == null) {
    		return;
    	}
    	try {
    		workbenchPage.showView("org.eclipse.ui.views.ProblemView", null, IWorkbenchPage.VIEW_ACTIVATE);
    	} catch (PartInitException e) {
    	}
	}

	public Model getModel() {
		return model;
	}

	/**
	 * Reacts only to xdcPath and xdcRoot changes: the database is updated at once, and a single
	 * forced refresh is queued. Example: both values changing together update the database twice
	 * but queue one refresh; if done() clears needsRefresh before the queued runnable runs, it
	 * skips the refresh.
	 */
	private IPropertyChangeListener getProjectPropertiesChangeListener() {
		if (projectPropertiesChangeListener == null) {
			projectPropertiesChangeListener = new IPropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					if (event.getProperty().equals("xdcPath")) {
						modelDB.setXdcpath((String)event.getNewValue());
					}
					else if (event.getProperty().equals("xdcRoot")) {
						modelDB.setXdcroot((String)event.getNewValue());
					}
					else {
						return;
					}

					if (needsRefresh) {
						return;
					}

					needsRefresh = true;
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						public void run() {
							if ( !needsRefresh )
								return;
							refreshConfigModel(true, false, ProgramConfigurationEditor.this);
						}
						
					});
					return;
				}
				
			};
		}
		return projectPropertiesChangeListener;
	}

	/**
	 * Each call creates a new database, model, page registry and factory from the project
	 * properties and moves the change listener from the old project properties to the new ones.
	 */
	public void setModelPreferences(ModelPreferencesDelegate modelPreferences)
	{
		this.modelPreferences = modelPreferences;

		if (projectProperties != null) {
			projectProperties.removePropertyChangeListener(getProjectPropertiesChangeListener());
		}
		projectProperties = this.modelPreferences.getRTSCProjectProperties();
		modelDB =  new ModelDB();
		modelDB.setProductXdcroot(projectProperties.getProductXdcroot());
		modelDB.setXdcroot(projectProperties.getXdcRoot());
		modelDB.setXdcpath(projectProperties.getXdcPath());
		model = new Model(modelDB);
		graphicalPages =  new GraphicalPageRegistry(model);
		showFirstPageProfile = model.getProfileSet().getItem("showFirstPage");
		showFirstPageProfile.start();
		modelObjectFactory = model.getModelObjectFactory();
		// Validation is disabled when the EnableValidate preference is off.
		boolean isValidate = ModelPlugin.getDefault().getPreferenceStore().getBoolean("EnableValidate");
		model.setDisableValidate(!isValidate);
		PlatformUI.getWorkbench().getHelpSystem().hasHelpUI();
		// The instance registers itself as a model listener in its constructor, so it needs no
		// field.
		new ShowFirstPage();
		projectProperties.addPropertyChangeListener(getProjectPropertiesChangeListener());
	}

	/**
	 * @return the preferences object
	 */
	public ModelPreferencesDelegate getModelPreferences()
	{
		return modelPreferences;
	}


	public RTSCProjectProperties getRTSCProjectProperties()
	{
		return projectProperties;
	}
	
	/**
	 * @return the model database
	 */
	public ModelDB getModelDB()
	{
		return modelDB;
	}

	public ModelObjectFactory getModelObjectFactory()
	{
		return modelObjectFactory;
	}


	public ConfigValidationResults getValidationResults() {
		return validationResults;
	}
	
	/**
	 * The outline page is offered only once a model exists; other adapters come from the
	 * superclass.
	 */
	public Object getAdapter(Class adapter) {
		Object obj = null;
		if (adapter.equals(IContentOutlinePage.class) && getModel() != null) {
			obj = getOutlinePage();
		} else {
			obj = super.getAdapter(adapter);
		}
		return obj;
	}


	/**
	 * Climbs to the nearest module or instance and navigates to it; callers check
	 * canNavigateToSelection first, as gotoMarker does.
	 */
	public void navigateToSelection(String modelGuid) {
		ModelObject mo = model.get(modelGuid);
		while (mo != null && !mo.isModule() && !mo.isInstance()) {
			mo = mo.getParent();
		}
		setSelection(mo, true);
	}

	public boolean canNavigateToSelection(String modelGuid) {
		ModelObject mo = model.get(modelGuid);
		while (mo != null && !mo.isModule() && !mo.isInstance()) {
			mo = mo.getParent();
		}
		if (mo != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * A properties page reference is navigable only while that page is open; for other pages the
	 * object's graphical page must exist and, when it handles navigation itself, must accept the
	 * reference.
	 */
	@Override
	public boolean canNavigate(PageReference pageReference) {
		if (pageReference.getModelGuid() != null) {
			ModelObject mo = model.get(pageReference.getModelGuid());
			if (mo != null && (mo.isModule() || mo.isInstance())) {
				String pageName = pageReference.getPageName();
				if ("org.eclipse.rtsc.xdctools.model.ui.editors.PackagePropertiesPage".equals(pageName)) {
					if (this.propPage != null) {
						return true;
					}
					else {
						return false;
					}
				}

				AbstractPropertiesPage graphicalPage = this.graphicalPages.get(mo);
				if (graphicalPage != null && graphicalPage instanceof NavigationHistory.INavigationHandler) {
					return ((NavigationHistory.INavigationHandler) graphicalPage).canNavigate(pageReference);
				}
				else if (graphicalPage != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Properties page references are handled here by selecting the object and activating that
	 * page; anything else, or an absent properties page, goes to the superclass.
	 */
	@Override
	public void onNavigate(PageReference pageReference) {
		if ("org.eclipse.rtsc.xdctools.model.ui.editors.PackagePropertiesPage".equals(pageReference.getPageName())) {
			this.currentSelection = this.model.get(pageReference.getModelGuid());
			if (this.propPage != null) {
				this.propPage.setSelection(this.currentSelection);
				this.setActivePage(pages.indexOf(this.propPage));
				return;
			}
		}
		super.onNavigate(pageReference);
	}


	/**
	 * Applies a selection in one of three ways, then always updates the properties page.
	 */
	public void setSelection(ModelObject modelObj,boolean gotoPage) {

		// While the source page is active and no navigation was asked for, only a selection
		// provider for the property object is published; no page is opened.
		if (!gotoPage && editor != null && getActivePage() == pages.indexOf(editor)) {
			ModelObject pobj = getPropertyObject(modelObj);
			if ( pobj != null )
			{
				ModelContext ec = new ModelContext(this, pobj.getId());
				getSite().setSelectionProvider(new ModelSelectionProvider(ec, "this"));
			}
		}
		else if (!gotoPage && !initialGEPPagesRestored) {
			// Before persisted pages are restored, the selection is remembered and opened by
			// restoreGEPPages.
			this.initialGEPPageSelection = modelObj;
		}
		else {
			// Otherwise the object's page is opened or reused and activated.
			createGEPPages(modelObj, true);
		}
		currentSelection = modelObj;
		// Navigating to a DisplayConnection always shows the properties page, creating it if
		// needed.
		if (gotoPage && modelObj instanceof DisplayConnection) {
			if (propPage == null) {
				createPropertiesPages();
			}
			else {
				setActivePage(propPage.getIndex());
			}
		}
		if (propPage != null) {
			propPage.setSelection(currentSelection);
		}
	}

	public SelectionService getSelectionService() {
		if (selectionService == null) {
			selectionService = new SelectionService();
		}
		return selectionService;
	}
	
	public ModelObjectRoot getModelObjectRoot() {
		return model.getRoot();
	}

	public ICfgSessionEditor getSessionEditor() {
		return this;
	}

	/**
	 * Adds modules by name, such as from a drop. Each name resolves to an existing model object
	 * or, for units, a new one from the spec database; names that are not units give null entries.
	 * All are applied as one undoable import operation, grouped in navigation history, and the
	 * last entry is selected. Always returns true.
	 */
	public boolean useModules(Object pkgObjs) {
		XDCLogger.Entering(this.getClass().getSimpleName(), "performDrop", pkgObjs.toString());
		String[] allStrs =(String[])pkgObjs;
		Node specNode = null;
		ModelObjectRoot mo = findFullModelRoot();
		if (mo != null) {
			ModelObject[] newChildren = new ModelObject[allStrs.length];
			ModelObject newMo = null;
			for (int i = 0; i < newChildren.length; i++) {
				String moduleName = allStrs[i];
				newMo = findModelObject(moduleName);
				if (newMo == null) {
					specNode = getModelDB().findPkgOrUnit(moduleName);
					if (specNode instanceof Unit) {
						Unit cdnmod = (Unit) specNode;
						Pkg pkg = (Pkg)getModelDB().findPkgOrUnit(cdnmod.getPkgName());
						ModelObject parPkg = model.get(cdnmod.getPkgName());
						newMo = getModelObjectFactory()
								.createModelObject(pkg, specNode, parPkg, 10);
					}
				}
				newChildren[i] = newMo;
			}
			// The whole batch goes into one MODULES event, so undo removes all added modules
			// together.
			PropertyChangeEvent event = new PropertyChangeEvent(mo, "MODULES",
					mo, newChildren);
			ConfigMemento memento = new ConfigMemento(this, event);
			String titleName = null;
			// Menu title: empty for no names, the part after the last dot for one name (a.b.Mod
			// gives Mod), and a fixed word for several.
			if (allStrs.length == 0) {
				titleName = "";
			} else if (allStrs.length == 1) {
				titleName = allStrs[0].replaceAll("^.*\\.", "");
			} else {
				titleName = "Modules";
			}
			String menuName = ModelResourceManager.formatMessage(
					"Cfg.Pkg.Config.addToEditor.Menu", titleName);
			ConfigImportModOperation op = new ConfigImportModOperation(menuName, 0, memento);
			try {
				getNavigationHistory().startGroupOperation();
				getOperationHistory().execute(op, null, null);
				if (newChildren.length > 0) {
					setSelection(newChildren[newChildren.length - 1], true);
				}
			} catch (ExecutionException e) {
				XDCLogger.LogException(e);
			}
			finally {
				getNavigationHistory().endGroupOperation();
			}
		}
		XDCLogger.Exiting(this.getClass().getSimpleName(), "performDrop",Boolean.valueOf(true));
		return true;
	}

	public void notifyModelObjectChangeListeners(ModelObject modelObject) {
		model.notifyModelObjectChangeListeners(modelObject);
	}

	public void notifyModelObjectChangeListeners(PropertyChangeEvent evt) {
		model.notifyModelObjectChangeListeners(evt);
	}

	/**
	 * Clears the references to the properties or error page and its menu tick before the
	 * superclass removes the page.
	 */
	@Override
	public void removePage(int pageIndex) {
		Object page = pages.get(pageIndex);
		if (page == propPage) {
			propPage = null;
			if (this.showHidePropertiesPage != null) {
				this.showHidePropertiesPage.setChecked(false);
			}
		}
		else if (page == errorReportPage) {
			errorReportPage = null;
		}
		graphicalPages.remove(page);
		super.removePage(pageIndex);
	}

	public void removePage(IFormPage page) {
		removePage(pages.indexOf(page));
	}
	
	/**
	 * Removes the page registered for the selection itself and creates it again; both steps count
	 * as one navigation group.
	 */
	public void reloadGraphicalPage(ModelObject selection) {
		getNavigationHistory().startGroupOperation();
		try {
			// See if the gep for the new selection is already
			// opened.
			ModelObject propObject = selection;
			AbstractPropertiesPage afPage = graphicalPages.get(propObject);
			if (afPage != null) {
				removePage(afPage);
			}
			createGEPPages(selection, true);
		} finally {
			getNavigationHistory().endGroupOperation();
		}
	}
	
	/**
	 * The properties page can be closed only when it is open and not the first page.
	 */
	boolean canClosePropertiesPage() {
		return propPage != null && pages.indexOf(propPage) != 0;
	}
	
	/**
	 * Only when close buttons are shown on tabs: the tab folder's own close is vetoed and the form
	 * page with the same title as the tab is removed later, outside the event.
	 */
	private void addOnCloseListener() {
		if (!AbstractPropertiesPage.showCloseOnTab) {
			return;
		}
		CTabFolder tabFolder = (CTabFolder)getContainer();
		tabFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
			public void close(CTabFolderEvent event) {
				String text = ((CTabItem)event.item).getText();
				for (final Object page: pages) {
					if (page instanceof IFormPage) {
						if (text.compareTo(((IFormPage)page).getTitle()) == 0) {
							event.doit = false;
							Display.getCurrent().asyncExec(new Runnable() {
								public void run() {
									removePage((IFormPage)page);
								}
							});
							break;
						}
					}
				}
            }
		});
	}
	
	/**
	 * Takes the last tab as the source page: its control is kept for showSourcePage and only the
	 * tab item is disposed. Does nothing if already hidden.
	 */
	private void removeSourcePage() {
		if (this.sourceEditorTabContent == null) {
			CTabFolder tabFolder = (CTabFolder)getContainer();
			int tabCount = tabFolder.getItemCount();
			if (tabCount > 0) {
				CTabItem item = tabFolder.getItem(tabCount - 1);
				sourceEditorTabContent = item.getControl();
				item.dispose();
			}
		}
	}

	/**
	 * Re-attaches the kept control in a new tab appended at the end, ties the tab to the editor
	 * and activates it.
	 */
	private void showSourcePage() {
		if (this.sourceEditorTabContent != null) {
			CTabFolder tabFolder = (CTabFolder)getContainer();
			CTabItem item = new CTabItem(tabFolder, 0);
			item.setControl(sourceEditorTabContent);
			item.setText(ModelResourceManager.getResourceString("Editors.ProgramConfigurationEditor.Source"));
			item.setData(editor);
			setActivePage(pages.indexOf(editor));
			sourceEditorTabContent = null;
		}
	}
	
	private void createCFolderTabMenu() {
		Control tabFolder = getContainer();
		MenuManager menuManager = new MenuManager();
		// Enablement is computed each time the menu opens, using the query mode of the close
		// helpers.
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				closeAction.setEnabled(doClose(false));
				closeOthersAction.setEnabled(canCloseOthers(false));
				closeAllAction.setEnabled(canCloseOthers(true));
            }
		});
		
		this.closeAction = new Action("&Close") {
			public void run() {
				doClose(true);
			}
		};
		menuManager.add(closeAction);
		
		this.closeOthersAction = new Action("Close &Others") {
			public void run() {
				doCloseOthers(false);
			}
		};
		menuManager.add(closeOthersAction);
		
		this.closeAllAction = new Action("Close &All") {
			public void run() {
				doCloseOthers(true);
			}
		};
		menuManager.add(closeAllAction);
		
		menuManager.add(new Separator());
		
		showHidePropertiesPage = new ShowHidePageAction(ModelResourceManager.getResourceString("Editors.ProgramConfigurationEditor.Properties"), null);
		menuManager.add(showHidePropertiesPage);
		
		showHideSourcePage = new ShowHidePageAction(ModelResourceManager.getResourceString("Editors.ProgramConfigurationEditor.Source"), null);
		menuManager.add(showHideSourcePage);

		tabFolder.setMenu(menuManager.createContextMenu(tabFolder));
		// The properties toggle creates or removes the page to match its check state; toggles set
		// by code trigger the same path.
		showHidePropertiesPage.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if ((Boolean)event.getNewValue()) {
					if (propPage == null) {
						createPropertiesPages();
					}
				}
				else {
					if (propPage != null) {
						removePage(propPage);
						propPage = null;
					}
				}
            }
		});
		// The source toggle detaches or re-attaches the source tab; hiding happens only when the
		// ConfigEditor exists.
		showHideSourcePage.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if ((Boolean)event.getNewValue()) {
					showSourcePage();
				}
				else {
					if (editor != null) {
						removeSourcePage();
					}
				}
			}
		});
	}
	
	/**
	 * Query when doRemove is false, action when true: only a closable properties page that is
	 * active counts.
	 */
	private boolean doClose(boolean doRemove) {
		IFormPage afPage = getActivePageInstance();
		if (afPage instanceof AbstractPropertiesPage && ((AbstractPropertiesPage)afPage).canClose()) {
			if (doRemove) {
				removePage(afPage);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * With doClose false this is true when some other page can close. With doClose true (Close
	 * All) it also needs the active page to be closable.
	 */
	private boolean canCloseOthers(boolean doClose) {
		IFormPage afPage = getActivePageInstance();
		for (Object page : pages) {
			if (page instanceof AbstractPropertiesPage) {
				AbstractPropertiesPage apPage = (AbstractPropertiesPage)page;
				if (apPage != afPage && apPage.canClose()) {
					if (doClose) {
						return doClose(false);
					}
					else {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	private void doCloseOthers(boolean closeActive) {
		IFormPage afPage = getActivePageInstance();
		// Iterates over a copy, since removePage changes pages during the loop.
		for (Object page : pages.toArray()) {
			if (page instanceof AbstractPropertiesPage) {
				AbstractPropertiesPage apPage = (AbstractPropertiesPage)page;
				if ((closeActive || apPage != afPage) && apPage.canClose()) {
					removePage(apPage);
				}
			}
		}
		// After closing the others the remaining active page refreshes its toolbar.
		if (!closeActive && afPage != null && afPage instanceof AbstractPropertiesPage) {
			((AbstractPropertiesPage)afPage).updateToolBar();			
		}
	}
	
	/**
	 * Besides the default focus handling, an active graphical page's viewer is marked active.
	 */
	public void setFocus() {
		super.setFocus();
		IFormPage afPage = getActivePageInstance();
		if (afPage instanceof GraphicalEditorPage) {
			((GraphicalEditorPage)afPage).getViewer().setActive(true);
		}
				
	}
	
	/**
	 * Persists the open graphical pages as guid#page entries joined by ;, e.g. g1#p1;g2#p2,
	 * followed by the active page index and the visibility flags. Storage errors are ignored.
	 */
	private void storeGEPPages() {
		IFile res = getResource();
		if (res == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (Object pageAsObject : pages) {
			if (pageAsObject instanceof AbstractGraphicalPropertiesPage) {
				PageReference pageRef = null;
				String activePageName = null;
				String homeModule = ((AbstractGraphicalPropertiesPage)pageAsObject).getHomeModule();
				// Pages with a home module use the cached active page name, which StringBuilder
				// writes as null when missing; other pages supply their navigation memento.
				if (homeModule != null) {
					activePageName = retrieveActivePageName(homeModule);
					pageRef = new PageReference(homeModule, activePageName);
				}
				else {
					pageRef = ((AbstractGraphicalPropertiesPage)pageAsObject).getNavigationMemento();
				}
				if (pageRef != null) {
					if (sb.length() > 0) {
						sb.append(';');
					}
					sb.append(pageRef.getModelGuid());
					sb.append('#');
					sb.append(pageRef.getPageName());
				}
			}
		}
		try {
			res.setPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctools.activePages"), sb.toString());
		} catch (CoreException e) {
		}
		
		int index = this.getActivePage();
		try {
			res.setPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctools.activePage"), Integer.toString(index));
		} catch (CoreException e) {
		}
		storePropertiesVisibleState();
	}
	
	/**
	 * Reopens the persisted pages without activating them, then the selection held back during
	 * start-up, and stops the first-page profile. Entries whose # is missing or first are skipped;
	 * guids no longer in the model are ignored.
	 */
	private void restoreGEPPages() {
		this.initialGEPPagesRestored = true;
		IFile res = getResource();
		if (res != null) {
			try {
				String guids = res.getPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctools.activePages"));
				if (guids != null) {
					String[] guidAndPageNames = guids.split(";");
					for (String guidAndPageName : guidAndPageNames) {
						int pos = guidAndPageName.indexOf('#');
						if (pos > 0) {
							String modelGuid = guidAndPageName.substring(0, pos);
							String activePageName = guidAndPageName.substring(pos + 1);
							storeActivePageName(modelGuid, activePageName);
							ModelObject mo = this.model == null ? null : this.model.get(modelGuid);
							if (mo != null) {
								createGEPPages(mo, false);
							}
						}
					}
				}
				if (this.initialGEPPageSelection != null) {
					createGEPPages(this.initialGEPPageSelection, false);
					this.initialGEPPageSelection = null;
				}
			} catch (CoreException e) {
			}
		}
		
		showFirstPageProfile.stop();
	}

	/**
	 * Properties are recorded visible when the page exists; source is recorded visible unless its
	 * tab content was detached.
	 */
	private void storePropertiesVisibleState() {
		IFile res = getResource();
		if (res == null) {
			return;
		}
		try {
			res.setPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctool.propertiesVisible"), propPage == null ? "false" : "true");
			res.setPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctool.sourceVisible"), sourceEditorTabContent == null ? "true" : "false");
		} catch (CoreException e) {
		}
	}
	
	/**
	 * False when there is no resource, no stored value or a read error.
	 */
	private boolean isPropertiesViewVisible() {
		IFile res = getResource();
		if (res == null) {
			return false;
		}
		try {
			String result = res.getPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctool.propertiesVisible"));
			if (result == null) {
				return false;
			}
			return result.compareTo("true") == 0;
		} catch (CoreException e) {
		}
		return false;
	}
	/**
	 * The stored value wins; without one, the source page is visible unless the file's decoration
	 * text equals the literal label, ignoring case.
	 */
	private boolean isSourcePageVisible() {
		IFile res = getResource();
		if (res != null) {
			try {
				String result = res.getPersistentProperty(new QualifiedName("file:","org.eclipse.rtsc.xdctool.sourceVisible"));
				if (result != null) {
					return result.compareTo("true") == 0;
				}
			} catch (CoreException e) {
			}
		}
		if (ConfigDecorator.getDecorationText(getResource()).compareToIgnoreCase("Grace") != 0) {
			return true;
		}
		
		return false;
	}
	
	public void storeActivePageName(String modelGuid, String activePageName) {
		this.activePageNameCache.put(modelGuid, activePageName);
	}
	
	public String retrieveActivePageName(String modelGuid) {
		return this.activePageNameCache.get(modelGuid);
	}
	
	/**
	 * The factory is made once per editor and disposed in dispose; each call returns a new
	 * provider from it.
	 */
	public IAddressBarContentProvider getAddressBarContentProvider() {
		if (this.addressBarContentProviderFactory == null) {
			this.addressBarContentProviderFactory = new AddressBarContentProvider.Factory(getModel());
		}
		return this.addressBarContentProviderFactory.create();
	}
	
	/**
	 * The error page is placed before the properties page, or before the source editor, or
	 * appended when there is no editor, and is activated; failures to add it are ignored.
	 */
	private void createFatalErrorPage(Throwable cause) {
		this.errorReportPage = new FatalErrorPage(this, cause);
		this.errorReportPage.initialize(this);
		try {
			if (editor == null) {
				addPage(this.errorReportPage);
			}
			else {
				addPage(propPage == null ? pages.indexOf(editor) : pages.indexOf(propPage), this.errorReportPage);
			}
			setActivePage(pages.indexOf(this.errorReportPage));
		} 
		catch (PartInitException e) {
		}
	}
	private void createTooManyEditorsInfoPage() {
		try {
			final TooManyOpenEditorsInfoPage errorPage = new TooManyOpenEditorsInfoPage(this);
			errorPage.initialize(this);
			// Retry removes the information page and runs createPages again, which asks the
			// registry once more.
			errorPage.setRetryHandler(new Runnable() {
				public void run() {
					removePage(errorPage);
					createPages();
				}
			});
			addPage(errorPage);
			setActivePage(pages.indexOf(errorPage));
		} 
		catch (PartInitException e) {
		}
	}

	/**
	 * Made lazily; each change in binding errors refreshes the dirty state, since isDirty counts
	 * them.
	 */
	public BindingErrorManager getBindingErrorManager() {
		if (bindingErrorManager == null) {
			bindingErrorManager = new BindingErrorManager();
			bindingErrorManager.addChangedListener(new BindingErrorManager.IChangedListener() {
				@Override
				public void onChanged(BindingErrorManager bindingErrorManager) {
					editorDirtyStateChanged();
				}
			});
		}
		return bindingErrorManager;
	}
	
	/**
	 * Binding errors keep the editor dirty even when no page is, so save is offered and then
	 * prompts.
	 */
	public boolean isDirty() {
		if (super.isDirty()) {
			return true;
		}
		if (this.bindingErrorManager != null) {
			return this.bindingErrorManager.getErrorCount() > 0;
		}
		return false;
	}

	/**
	 * Waits until the model root has children and either the home repository is known or
	 * product-view computation has ended, then picks and shows the first page once and stops
	 * listening.
	 */
	private class ShowFirstPage
	implements IPropertyChangeListener {
		boolean isParsed = false;
		boolean finishedProductView = false;
		
		public ShowFirstPage() {
			model.addPropertyChangeListener(this);
			if (model.getRoot().hasChildren()) {
				isParsed = true;
			}
			// A known home repository with no computation in progress makes waiting for the
			// product view unnecessary.
			if (!model.isComputingProductView() && model.getHomeRepository() != null) {
				// Don't bother waiting for product view to be computed if we already have the home repository info
				finishedProductView = true;
			}
			findFirstPage();
		}
		
		public void propertyChange(PropertyChangeEvent event) {
			String property = event.getProperty();
			if (property.equals("root")) {
				Object newRoot = event.getNewValue();
				if (!(newRoot instanceof ModelObjectRoot)) {
					return;
				}
				// Root changes without children do not count as parsed.
				if (((ModelObjectRoot) newRoot).getChildren().toArray().length == 0) {
					return;
				}
				isParsed = true;
			}
			else if (property.equals("computingProductView")) {
				if (model == null) {
					return;
				}
				// Finished is simply the inverse of the model's computing flag.
				finishedProductView = model.isComputingProductView() ? false : true;
			}
			findFirstPage();
		}

		private void findFirstPage() {
			if (!isParsed || model == null) {
				return;
			}
			ProductViewRepository repo = model.getHomeRepository();
			// With no home repository yet, the product view result is awaited before choosing.
			if (repo == null && !finishedProductView) {
				return;
			}
			// Removed first so the page is chosen only once.
			model.removePropertyChangeListener(this);
			ModelObject homeMo = null;
			if (repo != null) {
				homeMo = model.get(repo.getHomeModule());
				ProductDescriptor d = repo.getProductDescriptor();
				if (d != null) {
					String device = d.getElementName();
					if (device != null && device.length() > 0) {
						ConfigDecorator.storeDecorationProductName(device, getResource());
					}
				}
			}
			// Without a home module from the repository, the module with the smallest id is used,
			// e.g. a.Y before b.X.
			if (homeMo == null) {
				for (ModelObject mo : model.getRoot().getChildren()) {
					if (mo.isModule()) {
						if (homeMo == null) {
							homeMo = mo;
							continue;
						}
						if (mo.getId().compareTo(homeMo.getId()) < 0) {
							homeMo = mo;
						}
					}
				}
			}
			// The selection is posted to the UI thread; afterwards persisted visibility is
			// applied.
			if (homeMo != null) {
				final ModelObject toSelect = homeMo;
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						setSelection(toSelect, true);
						// The properties page is removed only when more than two pages exist,
						// leaving at least two.
						if (pages != null && pages.size() > 2 && 
							propPage != null && 
							!isPropertiesViewVisible()) {
							removePage(propPage);
						}
						if (pages != null && editor != null && showHideSourcePage != null && !isSourcePageVisible()) {
							showHideSourcePage.setChecked(false);
						}
					}
				});
			}
			else if (propPage == null) {
				// With no module to show, the properties page is created so the editor has
				// content.
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					public void run() {
						createPropertiesPages();
					}
				});
			}
			// Restoring persisted pages is posted after the selection, so it runs after the first
			// page is shown; a snippets view opens when that viewer option is on and the model has
			// snippets, ignoring failures.
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
						restoreGEPPages();
						if (GraphicalPropertiesViewer.isShowSnippetsViewEnabled() && 
						    new ConfigEditorContentChangedEvent(getModel()).hasAvailableSnippets()) {
							try {
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
										.showView("com.ti.grace.ui.snippets.views.SnippetsView");
							} catch (Exception e) {
								// ignore
							}
						}
					}
			});
		}
	}
}

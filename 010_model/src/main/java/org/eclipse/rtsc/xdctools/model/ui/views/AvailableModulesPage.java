/*
 * Shows a tree of model packages and files as a page inside a page book view for a program
 * configuration editor. setOwner must run before createControl, because createControl reads the
 * preferences, project properties and model database that setOwner takes from the editor.
 * createControl builds a FilteredTree with a pattern search, wires label and content providers
 * through a ModelObjectTreeViewerAdapter, adds filters, creates actions and the context menu, then
 * fills content through rebuildView. A ContentCookie records the XDC root, XDC path and
 * package-view flag, so rebuildView replaces the CombinedViewContentProvider only when one of them
 * changed or the cookie was forgotten. Selection calls go to the tree viewer, and getSelection
 * converts the result to a model selection.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.builddefinitions.xdc.properties.IXDCPropertyProvider;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFilter;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.elements.ModelPackage;
import org.eclipse.rtsc.xdctools.model.ui.actions.EditPackagePathAction;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;
import org.eclipse.rtsc.xdctools.model.ui.actions.PopupMenuContributions;
import org.eclipse.rtsc.xdctools.model.ui.actions.SelectRegexFilterAction;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProblemLabelDecorator;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.jobs.ProductViewCache;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.ui.views.filters.FilterDirectory;
import org.eclipse.rtsc.xdctools.model.ui.views.filters.FilterXdcrootPackages;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewLabelProvider;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewerContentProvider;
import org.eclipse.rtsc.xdctools.sg.WorkBenchDelegate;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.part.PageBookView;

public class AvailableModulesPage extends Page 
	implements IPropertyChangeListener, IPostSelectionProvider {
	/**
	 * The ID of this view
	 */
	public static final String ID = AvailableModulesPage.class.getName();

	/**
	 * Owning editor, set by setOwner; it supplies the preferences, project properties, model
	 * database, selection service and project used throughout the page.
	 */
	ProgramConfigurationEditor pce;

	/**
	 * Built in setOwner over modelDB; its object factory goes to the viewer adapter, and its
	 * database backs the xdcroot filter.
	 */
	private Model model;
	private ModelDB modelDB;
	
	protected TreeViewer viewer;					// the tree viewer for our view
	protected FilteredTree filteredTree;
	protected ModelObjectTreeViewerAdapter viewerAdapter;
	/**
	 * Editor preferences; null until setOwner runs, and createControl, the cookie and the temp
	 * config filter all read it.
	 */
	protected ModelPreferencesDelegate pep = null;

	protected RTSCProjectProperties projProps;	
	/**
	 * Used as the viewer id when the CommonViewer branch of createControl is taken, and returned
	 * by getVcpClassName.
	 */
	protected final String vcpClassName = ModelResourceManager.PRODUCT_VCP;
	/**
	 * Cached combined provider; rebuildView sets it to null so getContentProvider builds a new one
	 * over the current adapter.
	 */
	protected CombinedViewContentProvider vcp;

	
	/**
	 * Filters taken off by toggleSuppressFilters, kept so the next toggle can add them back;
	 * emptied when they are restored.
	 */
	private ArrayList<ViewerFilter> viewerFilters = new ArrayList<ViewerFilter>(); 		// filters removed when viewing all packages
	private boolean filtersSupressed = false;	// true while the filters are suppressed
	
	private PopupMenuContributions popupMenuContributions;
	private RefreshAction refreshAction;
	
	private Action addFilterXdcrootPackagesAction;
	private Action showAllReposAction = null;
	
	/**
	 * Read from the saved preference in createControl and flipped by showAllReposAction, which
	 * writes the new value back to the preference.
	 */
	private boolean showAllRepos; 				// this is used to track the status of the show all repositories action
	
	protected Shell shell;
	
	/**
	 * Created in createToolBar; toggleSuppressFilters enables or disables it by finding it again
	 * among the toolbar items.
	 */
	private SelectRegexFilterAction comboItem = null;
	
	/**
	 * Created in the constructor so rebuildView can consult it during createControl; it starts
	 * forgotten, so the first rebuild always proceeds.
	 */
	private ContentCookie contentCookie = null;		// observes changes to the content
	IWorkbenchPartSite packageViewSite = null;	// the site we're attached to
	private PatternFilter patternFilter;		// the find filter
	
	private Action editPackagePathAction;
	private Action launchPathToolAction;
	/**
	 * Removed again in dispose if it is still set.
	 */
	private IPartListener partListener = null;	// waits for a page book view to show up

	private static final String SHOW_ALL_REPOS = "Show Repositories";
	private static final String HIDE_ALL_REPOS = "Hide Repositories";

	/*
	 * Constructor
	 */
	public AvailableModulesPage(IWorkbenchPartSite packageViewSite) {
		this.packageViewSite = packageViewSite;
	    contentCookie = new ContentCookie();		
	}
	
	@Override
	public Control getControl() {
		// In filtered mode the FilteredTree holds both the filter text box and the tree, so it is
		// the top-level control; otherwise the bare tree control is returned.
		if (filteredTree != null) {
			return filteredTree;
		} 
		else {
			return viewer.getControl();
		}
	}
	
	// find the ModelPackage with the specified name (null if not found) 
	public ModelPackage findPackage(String pkgName) {
		ModelPackage mp = null;
		// A disposed tree yields null instead of walking old content.
		if (!viewer.getTree().isDisposed()) {
			mp = find(viewerAdapter.getViewerRoot(), pkgName);
		}

		return mp;
	}
	
	// do the work of findPackage() (recursively)
	private ModelPackage find(ModelObject object, String pkgName) {
		ModelPackage mp = null;

		// A null root or name gives null.
		if(object==null||pkgName==null)
			return mp;

		List children = object.getChildren();
		for (int i = 0; i < children.size(); i++) {
			ModelObject child = (ModelObject) children.get(i);
			
			// A file child is matched by the package that contains it, so a package name can be
			// found through a file entry.
			if (child instanceof FileObject) {
				child = ((FileObject) child).getPackage();
			}
			if (child instanceof ModelPackage
					&& ((ModelPackage) child).getPkgName().compareTo(pkgName) == 0) {
				return (ModelPackage) child;
			}
			// Depth first: this child's subtree is searched before later siblings, and the first
			// match returns at once.
			mp = find((ModelObject) children.get(i), pkgName);

			if (mp != null) {
				return mp;
			}
		}
		return mp;
	}
	
	private void forgetCache() {
		// Clears the product view cache kept under the temp config directory; RefreshAction calls
		// this so the rebuilt view does not reuse cached content.
		new ProductViewCache(getModelPreferences().getTempConfigDirLocation()).clear();
	}
	
	/*
	 * Set the editor for this page
	 */
	public void setOwner(ProgramConfigurationEditor pce) {
		this.pce = pce;
		
		// now initialize these two "helpers"
		pep = pce.getModelPreferences();
		projProps = pce.getRTSCProjectProperties();

		modelDB = pce.getModelDB();
		// A new Model is created on each call, over the editor's current database.
		model = new Model(modelDB);
	}
	
	@Override
	public void createControl(Composite composite) {
		XDCLogger.Entering(this.getClass().getSimpleName(), "createPartControl");

		projProps.initializeXDCProperties();		// ensure that the properties are set
		pep.setPackageView(true);

		showAllRepos = getModelPreferences().getShowAllReposPreference();

		// pick the viewer mode
		int filteredMode = 1;		// 1 is FilteredTree
		int commonMode = 0;			// 1 is CommonViewer, else TreeViewer

		// filteredMode is fixed at 1, so the FilteredTree branch runs; the other branches build a
		// CommonViewer or a plain TreeViewer.
		if (filteredMode != 0) {
			patternFilter = new PatternFilter();
			patternFilter.setIncludeLeadingWildcard(true); 	// wildcard search

			// The final true asks FilteredTree for its newer filter box look.
			filteredTree = new FilteredTree(composite, SWT.MULTI, patternFilter,
					true);

			viewer = filteredTree.getViewer();

			viewerAdapter = new ModelObjectTreeViewerAdapter(viewer);

			filteredTree.setBackground(viewer.getControl().getBackground());
		
			ModelObjectViewLabelProvider provider = new ModelObjectViewLabelProvider(
					viewer);
			// Items that match the current search pattern are drawn bold, as decided by
			// FilteredTree.getBoldFont.
			provider.setFontProvider(new IFontProvider() {
				public Font getFont(Object o) {
					return FilteredTree.getBoldFont(o, filteredTree,
							patternFilter);
				}
			});
			// Wraps the label provider so ProblemLabelDecorator can decorate each label; the null
			// decorator given here is replaced on the next line.
			DecoratingLabelProvider provider1 = new DecoratingLabelProvider(provider,
					null);
			provider1.setLabelDecorator(new ProblemLabelDecorator());
			viewer.setLabelProvider(provider1);
			// Temporary provider: the rebuildView call below installs a
			// CombinedViewContentProvider in its place.
			viewer.setContentProvider(new ModelObjectViewerContentProvider(
					viewerAdapter));

			// Indents the filter box container by 7 pixels on each axis, only when its parent lays
			// it out with GridData.
			Object layoutData = filteredTree.getFilterControl().getParent()
					.getLayoutData();

			if (layoutData instanceof GridData) {
				GridData data = (GridData) layoutData;
				data.horizontalIndent = 7;
				data.verticalIndent = 7;
			}
		} 
		else if (commonMode != 0) {
			viewer = new CommonViewer(
					vcpClassName, composite, SWT.NONE);
			viewerAdapter = new ModelObjectTreeViewerAdapter(viewer);
		}
		 else {
			viewer = new TreeViewer(composite);

			viewerAdapter = new ModelObjectTreeViewerAdapter(viewer);

			viewer.setContentProvider(new ModelObjectViewerContentProvider(
					viewerAdapter));
			
			viewer.setLabelProvider(new ModelObjectViewLabelProvider(viewer));
		}			
		
		// The adapter needs the factory and site before rebuildView, which builds content through
		// it.
		viewerAdapter.setModelObjectFactory(model.getModelObjectFactory());
		viewerAdapter.setSite(packageViewSite);
		
		// The cookie is still forgotten here, so this first call always installs the combined
		// provider.
		rebuildView();																						// now build the content

		// Temp config packages are hidden only when the preference asks for it; updateFilters
		// later swaps this filter for a new instance.
		if (pep.getHideTempConfigDirLocation()) {
			viewer.addFilter(new FilterTempConfigPackages());
		}
		viewer.addFilter(new ModelObjectFilter());

		viewer.setInput(getSite());
		
		shell = viewer.getControl().getShell();		

		hookContextMenu();

		viewerAdapter.hookDragSource();

		// Must come before any context menu is shown, because fillContextMenu uses
		// popupMenuContributions and the actions created here.
		makeActions();
		
		hookActions();
		
		// From now on an xdcPath change schedules a rebuild; the listener is removed in dispose.
		projProps.addPropertyChangeListener(this);

		ModelObject viewerRoot = viewerAdapter.getViewerRoot();
		if (viewerRoot instanceof ModelObjectRoot) {
			((ModelObjectRoot) viewerRoot).setHoverText("");
		}
		
		// Opens the top two levels of the tree.
		viewer.expandToLevel(2);
		// Records the settings again after setup, so later rebuildView calls skip unless the root,
		// path or flag changes.
		contentCookie.remember();
		
		// Register this page with the editor's selection service once a page book view shows up
		partListener = new IPartListener() {

			public void partOpened(IWorkbenchPart part) {}		
			public void partActivated(IWorkbenchPart part) {hook(part);}		
			public void partBroughtToTop(IWorkbenchPart part) {hook(part);}

			public void partDeactivated(IWorkbenchPart part) {unhook(part); }		
			public void partClosed(IWorkbenchPart part) {}

			// Registers the page with the editor's selection service when a page book view is
			// activated or brought to top, then removes the listener so that happens once.
			private void hook(IWorkbenchPart part) {
				if (!(part instanceof PageBookView)) {
					return;
				}
				pce.getSelectionService().registerViewPage(AvailableModulesPage.this);
				unhook(part);
			}
			private void unhook(IWorkbenchPart part) {
				if (!(part instanceof PageBookView)) {
					return;
				}
				part.getSite().getWorkbenchWindow().getPartService().removePartListener(this);
			}
		};
		getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
		
		 XDCLogger.Exiting(this.getClass().getSimpleName(), "createPartControl");
	}
	
	/* 
	 * Fill the view toolbar
	 */
	public final void createToolBar() {
		// Needs pep and viewerAdapter, so it must be called after setOwner and createControl.
		IActionBars actionBars = getSite().getActionBars();
		IToolBarManager toolBarManager = actionBars.getToolBarManager();
		IMenuManager menuManager = actionBars.getMenuManager();
		
		comboItem = new SelectRegexFilterAction(pep, viewerAdapter);
		toolBarManager.add(comboItem);
		
		menuManager.update(true);
		toolBarManager.update(true);
		actionBars.updateActionBars();
	}
	
	/**
	 * Replaces each FilterTempConfigPackages with a new instance, whose constructor reads the temp
	 * config directory from the preferences again; other filters stay as they are.
	 */
	private void updateFilters() {
		ViewerFilter[] filters = viewer.getFilters();
		if (filters == null) {
			return;
		}
		for (int i = 0; i < filters.length; i++) {
			if (filters[i] instanceof FilterTempConfigPackages) {	
				viewer.removeFilter(filters[i]);					
				viewer.addFilter(new FilterTempConfigPackages());	
			} 
		}
	}
	
	/**
	 * Created lazily from the editor's model and the current adapter; the cached one is returned
	 * until vcp is set back to null.
	 */
	protected CombinedViewContentProvider getContentProvider() {
		if (vcp == null) {
			vcp = new CombinedViewContentProvider(pep, pce.getModel(),viewerAdapter);		
		}
		return vcp;
	}
	
	/**
	 * Add action listeners here 
	 */
	protected void hookActions() { }
	
	/**
	 * Build or re-build the model view
	 */
	public void rebuildView() {
		XDCLogger.Entering("PackagesPage", "rebuildView");
		// Returns without work when root, path and package-view flag match the last remember and
		// forget has not been called since.
		if(!contentCookie.hasChanged()) {
			return;
		}
		updateFilters();		
		vcp = null;					
		vcp = getContentProvider();		// ensure that we are using the current ITreeViewer set above and get the new vcp
		vcp.setShowAllRepos(showAllRepos);	 // if true, then will show packages even in other repositories
		// Giving the viewer a new content provider makes it load its content from that provider.
		viewer.setContentProvider(vcp);

		ModelObject viewerRoot = viewerAdapter.getViewerRoot();
		if (viewerRoot instanceof ModelObjectRoot) {
			((ModelObjectRoot) viewerRoot).setHoverText("");
		}

		contentCookie.remember();	// update for next time
		XDCLogger.Exiting("PackagesPage", "rebuildView");

	}

	/**
	 * Snapshot of the settings that shape the content. Example: remember stores path A; the path
	 * becomes B, so hasChanged is true; after the rebuild remembers again, it is false until
	 * something changes or forget is called.
	 */
	private class ContentCookie {
		private boolean forgotten = true;
		private String currentXdcRoot = null;
		private String currentXdcPath = null;
		private boolean currentPackageViewEnabled = false;

		void remember() {
			currentXdcRoot = projProps.getXdcRoot();
			currentXdcPath = projProps.getXdcPath();
			currentPackageViewEnabled = pep.isPackageViewEnabled();
		
			forgotten = false;
		}
		
		void forget() {
			forgotten = true;
		}

		boolean hasChanged() {			
			String xdcPath = projProps.getXdcPath();
			String xdcRoot = projProps.getXdcRoot();
			boolean packageViewEnabled = pep.isPackageViewEnabled();
			
			// A null stored root or path also counts as changed, so rebuilds continue on each call
			// until both are non-null.
			if (forgotten || currentXdcRoot == null || currentXdcPath == null	
					|| !currentXdcRoot.equals(xdcRoot) 	
					|| !currentXdcPath.equals(xdcPath)
					|| currentPackageViewEnabled != packageViewEnabled) {
				return true;
			}
			
			return false;
		}
	}
	
    protected void hookContextMenu() {
        MenuManager manager = new MenuManager("#PopupMenu");
        // The menu is emptied before each showing, and the listener below adds the groups and
        // items again every time.
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
            	// Each group marker and its same-named separator give contributions a fixed place
            	// to append to, such as group.rest used by fillContextMenu.
            	manager.add(new GroupMarker("group.edit"));
            	manager.add(new Separator("group.edit"));
            	manager.add(new GroupMarker("settings"));
            	manager.add(new Separator("settings"));
            	manager.add(new GroupMarker("XGCONF_WORKSPACE"));
            	manager.add(new Separator("XGCONF_WORKSPACE"));
            	manager.add(new GroupMarker("group.rest"));
            	manager.add(new Separator("group.rest"));
				manager.add(new Separator("additions"));
                fillContextMenu(manager);
            }
        });
        Menu menu = manager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);

        // Be sure we get the right selection in the popup handlers
        getSite().registerContextMenu(ID, manager, viewer);
    }
        
    protected void fillContextMenu(IMenuManager manager) {
		// add the popup menu contributions to the menu
		popupMenuContributions.setTargetProvider(new IActionTargetProvider() {
			public ModelObject[] getTargets() {
                return viewerAdapter.getSelectedObjects();
			}
		});
		popupMenuContributions.fillContextMenu(manager, false);
        
		// finally, add view-specific menu items
    	manager.appendToGroup("group.rest", new Separator());
    	manager.appendToGroup("group.rest", refreshAction);
    	manager.appendToGroup("group.rest", launchPathToolAction);
    	manager.appendToGroup("group.rest", showAllReposAction);
    	
		// makeActions creates editPackagePathAction under the same product id test, so both tests
		// must stay identical or a null action would be appended.
		String id = Platform.getProduct().getId();
		
		if (!id.equals("com.ti.grace.product") && !id.equals("com.ti.base.rcp.product")) {
			manager.appendToGroup("group.rest", editPackagePathAction);
		}
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		if (viewer != null) {
			viewer.getControl().setFocus();
		}
	}
	
	/*
	 * Return the adapter
	 */
	public IModelObjectTreeViewerAdapter  getTreeViewer() {
		return viewerAdapter;
	}

	public void actionPerformed(ActionEvent e) {
	}

	/* 
	 * Listen to changes in the properties
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Only xdcPath changes trigger a rebuild, and asyncExec runs it later on the display's UI
		// thread whatever thread sent the event.
		if (event.getProperty().equals("xdcPath")) {
			getSite().getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					rebuildView();
				}
			});
		}		
	}
	
	private String getReposActionText() {
		// The label names the action the next click performs: with repositories shown it offers to
		// hide them.
		return (showAllRepos)
			? HIDE_ALL_REPOS
			: SHOW_ALL_REPOS;
	}
	
	protected void makeActions() {
	    popupMenuContributions = new PopupMenuContributions(pce);

		refreshAction = new RefreshAction();
		refreshAction.setText("Refresh View");
		
		String id = Platform.getProduct().getId();
		
		if (!id.equals("com.ti.grace.product") && !id.equals("com.ti.base.rcp.product")) {
			// For the two excluded product ids this action is never created and stays null.
			editPackagePathAction = new EditPackagePathAction(getSite().getShell(),pce.getProject());
		}
		
		launchPathToolAction = new LaunchPathToolAction();
		launchPathToolAction.setText("Check Path...");
		
		showAllReposAction = new Action() {
			@Override
			public void run() {
				// Showing resets the model database before asking vcp to show repositories; hiding
				// only tells vcp. The label and the saved preference then follow the new value.
				showAllRepos = !showAllRepos;
				
				if (showAllRepos) {
					modelDB.reset();
					vcp.showRepositories();
				} 
				else {
					vcp.hideRepositories();
				}
				showAllReposAction.setText(getReposActionText());
				getModelPreferences().setShowAllReposPreference(showAllRepos); // remember for next time
			}
		};			
		showAllReposAction.setText(getReposActionText());
	}
	
	/*
	 * Update the view to (not)add the filter 
	 */
	public void updateViewWithFilterXdcrootPackages(boolean filter) {
		// Does nothing until addFilterXdcrootPackagesAction is set and the viewer exists.
		if (addFilterXdcrootPackagesAction != null && viewer != null) {
			ViewerFilter xdcrootFilter = null;
			ViewerFilter[] filters = viewer.getFilters();

			if (filters != null) {
				for (int i = 0; i < filters.length; i++) {
					if (filters[i] instanceof FilterXdcrootPackages) {
						xdcrootFilter = filters[i];
						break;
					}
				}
				
			}
			
			if (filter) {
				if (xdcrootFilter == null) {
					// Adding also adds another temp config filter, so the viewer may hold more
					// than one; removing takes out only the xdcroot filter.
					viewer.addFilter(new FilterXdcrootPackages(model.getModelDB()));
					viewer.addFilter(new FilterTempConfigPackages());
				}
				addFilterXdcrootPackagesAction.setChecked(true);
			} 
			else {
				if (xdcrootFilter != null) {
					viewer.removeFilter(xdcrootFilter);
				}
				addFilterXdcrootPackagesAction.setChecked(false);
			}
			// Refresh applies the changed filter set to the visible tree.
			viewer.refresh();
		}
	}
	
	/*
	 * Suppress/Enable all filters.  When supressed, allow all packages to be displayed.
	 * Returns current supression status.
	 */
	public boolean toggleSuppressFilters() {
		// The toolbar items are read first and used at the end to enable or disable the regex
		// combo.
		IContributionItem[] items = getSite().getActionBars()
				.getToolBarManager().getItems();
		/*
		 * Unsupress the filters?
		 */
		if (filtersSupressed) {
			// Restores the saved filters in the order they were removed.
			for (int i = 0; i < viewerFilters.size(); i++) {
				viewer.addFilter(viewerFilters.get(i));
			}
			viewerFilters.clear();
			filtersSupressed = false;
		} 
		else {

			/*
			 * Supress the filters
			 */
			ViewerFilter[] filters = viewer.getFilters();
			
			if (filters != null) {
				viewerFilters.clear();
				for (int i = 0; i < filters.length; i++) {
					
					/*
					 * Leave temp config where it is
					 */
					if (!filters[i]
							.getClass()
							.getName()
							.equals(
									"org.eclipse.rtsc.xdctools.model.ui.views.AvailableModulesPage$FilterTempConfigPackages")) {
						// Every filter except the temp config one, matched by its class name, is
						// removed and saved, so temp config packages stay hidden while everything
						// else is shown.
						viewer.removeFilter(filters[i]);
						viewerFilters.add(filters[i]);
					}
				}				
			}
			
			filtersSupressed = true;
		}
		
		//
		// Find the regex filter action
		//
		for (int i = 0; i < items.length; i++) {
			// Finds the regex filter combo by its id and enables it only while filters are active.
			if (items[i].getId().compareTo("org.eclipse.rtsc.xdctools.model.ui.actions.SelectRegexFilterAction") == 0) {
				((SelectRegexFilterAction) items[i]).setEnabled(!filtersSupressed);
			}
		}		
		
		return filtersSupressed;
	}
	
	/**
	 * Rebuild the view if needed.
	 * 
	 * @return The content provider
	 */
	public ModelObjectViewerContentProvider setVcpClass(String className)   {        
		// Ensure that model is cleared and rebuilt if necessary
		rebuildView();
		
		// rebuildView only rebuilds when settings changed, so this returns either the cached
		// provider or a new one.
		return getContentProvider();
	}
	
	public String getVcpClassName() {
		return vcpClassName;
	}
	
	/**
	 * Remove our listeners and registrations, then dispose the page.
	 */
	@Override
	public void dispose() {

		// Undoes the registrations made in createControl: property listener, selection service and
		// part listener.
		projProps.removePropertyChangeListener(this);
		pce.getSelectionService().unRegisterViewPage(this);
		if (partListener != null) {
			getSite().getWorkbenchWindow().getPartService().removePartListener(partListener);
		}
		
		// Clears the site's selection provider before the page itself is disposed.
		getSite().setSelectionProvider(null);
		
		super.dispose();
	}
	
	/*
	 * Pass on the site
	 */
	@Override
	public void init(IPageSite site) {
		super.init(site);
	}
	
	/**
	 * Return the model editor preferences
	 */
	public ModelPreferencesDelegate getModelPreferences() {
		return pep;
	}	

	/*
	 * Add the selection listener to our viewer
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		viewer.addSelectionChangedListener(listener);
		
	}

	/*
	 * Convert our viewer's selection to an appropriate model selection
	 */
	public ISelection getSelection() {
		ISelection selection = viewer.getSelection();
		// Listeners get the selection as model objects built by the editor's factory, not the raw
		// tree items.
		return pce.getModelObjectFactory().createSelection(selection);
	}

	/*
	 * Remove ourselves from the viewer's listener
	 */
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.removeSelectionChangedListener(listener);		
	}

	/*
	 * Set OUR selection
	 */
	public void setSelection(ISelection selection) {
		viewer.setSelection(selection);		
	}

	/*
	 * Add this listener to our viewer also
	 */
	public void addPostSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.addPostSelectionChangedListener(listener);
	}

	/*
	 * Remove this listener to our viewer
	 */
	public void removePostSelectionChangedListener(
			ISelectionChangedListener listener) {
		viewer.removePostSelectionChangedListener(listener);		
	}
	
	/**
	 * Hides packages under the temp config directory read from the preferences at construction;
	 * since that location is fixed per instance, updateFilters replaces instances instead of
	 * reusing them.
	 */
	private class FilterTempConfigPackages extends FilterDirectory {
		
		public FilterTempConfigPackages() {
			super(modelDB, pep.getTempConfigDirLocation());
		}
	}  // end of class FilterTempConfigPackages
	
	private class LaunchPathToolAction extends Action {
		@Override
		public void run() {
			// Looks up the project's XDC property provider through the platform adapter manager,
			// then launches the path tool with its tool location and XDC path.
			IXDCPropertyProvider provider = 
			(IXDCPropertyProvider) Platform.getAdapterManager().loadAdapter(pce.getProject(), IXDCPropertyProvider.class.getName());
			 
			WorkBenchDelegate.launchSgApp("xdc.tools.path.sg", provider.getXDCToolLocation(), provider.getXDCPath());
		}	
	}
	
	private class RefreshAction extends Action {
		
		@Override
		public void run() {
			// Always reset first
			modelDB.reset();
			// Forgetting the cookie forces rebuildView to rebuild even when root, path and flag
			// are unchanged.
			contentCookie.forget();
			forgetCache();				// clear the product view cache
			rebuildView();
		}		
	}

}

/*
 * Shows a parsed page-description file as a tabbed book of pages whose widgets are bound to a
 * model context. setInput gets a parser from the shared page data cache, and createWidgets builds
 * a PageKey for each page it keeps, each with its own binding context, and registers the keys with
 * a TabbedPageBook. The widgets for a page are built only when the book is about to show it,
 * through the page view cache in onPreShowPage. One EventHandling object receives disposal, title,
 * page selection, reload and preference events, so cleanup can detach it by the same reference.
 * Calling setInput again after widgets exist rebuilds the whole book through reLoadPages.
 */
package com.ti.ccstudio.grace.ui.parts;

import com.ti.ccstudio.grace.adapters.EventManager;
import com.ti.ccstudio.grace.adapters.IActionTargetGuidProvider;
import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.data.IReloadListener;
import com.ti.ccstudio.grace.data.ModelFileLocator;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.databinding.IModelChangedListener;
import com.ti.ccstudio.grace.databinding.IModelString;
import com.ti.ccstudio.grace.internal.adapters.LinkBindingsAdapter;
import com.ti.ccstudio.grace.internal.data.PageDataCache;
import com.ti.ccstudio.grace.internal.data.PageDataParser;
import com.ti.ccstudio.grace.internal.data.PageViewCache;
import com.ti.ccstudio.grace.internal.databinding.BindingContext;
import com.ti.ccstudio.grace.internal.databinding.UriString;
import com.ti.ccstudio.grace.internal.parser.AbstractPage;
import com.ti.ccstudio.grace.internal.parser.TabularPage;
import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceConstants;
import com.ti.ccstudio.grace.ui.actions.ReloadPageAction;
import com.ti.ccstudio.grace.ui.actions.ShowHideTablesAction;
import com.ti.ccstudio.grace.ui.actions.ViewPageSourceAction;
import com.ti.ccstudio.grace.ui.data.IPageData;
import com.ti.ccstudio.grace.ui.internal.adapters.AbstractModelLink;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelPage;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelPageHyperlink;
import com.ti.ccstudio.grace.ui.widgets.IContextMenuListener;
import com.ti.ccstudio.grace.ui.widgets.ICustomPageFactory;
import com.ti.ccstudio.grace.ui.widgets.ParentWindowStack;
import com.ti.ccstudio.grace.ui.widgets.ScrolledFrame;
import com.ti.ccstudio.grace.ui.widgets.TabbedPageBook;
import com.ti.ccstudio.grace.ui.widgets.WidgetFactoryContext;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class GraphicalPropertiesViewer extends Viewer {
	/**
	 * Associates a page with its binding context.
	 */
	private class PageKey {
		/**
		 * Each instance is the key passed to pageBook.addPage, and the book's callbacks hand it
		 * back as an Object that is cast to PageKey, so every key given to the book must be of
		 * this type.
		 */
		IPageData page;
		IBindingContext bindingContext;
		public PageKey(IPageData page, IBindingContext bindingContext) {
			this.page = page;
			this.bindingContext = bindingContext;
		}
	}

	/**
	 * A single instance, made in the constructor, serves as dispose listener on the parent, page
	 * selection listener, title handler for every page button, reload listener, preference
	 * listener and action target provider.
	 */
	private class EventHandling
	implements DisposeListener, IModelChangedListener,
	TabbedPageBook.IPageSelectionListener, IReloadListener,
	ModelPage.ITitleChangedListener, IPropertyChangeListener,
	IActionTargetGuidProvider {
		/**
		 * Only the toolkit this viewer created itself is disposed; when a managed form supplies
		 * the toolkit, the field stays null and nothing happens here.
		 */
		public void widgetDisposed(DisposeEvent e) {
			if(toolKit != null){
				toolKit.dispose();
				toolKit = null;
			}
		}

		/**
		 * Called by the title binding when its model value changes; both arguments of
		 * onTitleChanged are unused, so nulls are passed.
		 */
		public void updateWidgetFromObjectModel() {
			onTitleChanged(null, null);
		}

		/**
		 * Reflows the managed form after a page is hidden so the form's layout follows the new
		 * content, then tells the page change listener.
		 */
		public void onPostHidePage(Composite parent, Object pageKey) {
			if (getManagedForm() != null) {
				getManagedForm().getForm().reflow(true);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageChange();
			}
		}

		/**
		 * Gathers everything the widget factories need into a fresh context, builds the page's
		 * widgets, and then moves activation to this page's binding context. The scroll event
		 * fires before the widgets are built.
		 */
		public void onPreShowPage(Composite parent, Object pageKey) {
			WidgetFactoryContext childContext = new WidgetFactoryContext(pageDataParser.getFilename(),
					getManagedForm(), context);
			childContext.setToolKit(getToolkit());
			if (scrollEventManager != null) {
				childContext.setScrollListenerManager(scrollEventManager);
				scrollEventManager.fireEvent();
			}
			childContext.setReloadListener(this);
			childContext.setParserFactory(pageDataParser.getFactory());
			
			// frame is whatever pageBook.getContainer returned; it is passed on only when it is a
			// ScrolledFrame.
			if(frame instanceof ScrolledFrame) {
				childContext.setScrolledFrame((ScrolledFrame) frame);
			}

			childContext.setBindingContext(((PageKey)pageKey).bindingContext);
			childContext.setCustomPageFactory(customPageFactory);
			childContext.setContextMenuHandler(contextMenuListener);
			childContext.setSelectionProvider(GraphicalPropertiesViewer.this);
			
			pageViewCache.createWidgets(((PageKey)pageKey).page,
					new ParentWindowStack(parent), childContext);
			
			onTitleChanged(null, null);

			// Keys are compared by reference. For example, showing B after A deactivates A's
			// context and then activates B's, while showing A again leaves it active, so at most
			// one page's bindings are live at a time.
			if ((previouslyEnabledPage != null) && (previouslyEnabledPage != pageKey)) {
				previouslyEnabledPage.bindingContext.onActivated(false);
			}
			previouslyEnabledPage = (PageKey)pageKey;
			previouslyEnabledPage.bindingContext.onActivated(true);

			frame.redraw();
		}

		public void onReload(File fileToReload) {
			// Check to see if we're reloading this page or some parent/referenced page.
			// If we're reloading a the parent, rebuild all the pages.
			// If we're reloading a referenced page, just redraw the current page.
			currentPageByName = pageBook.getCurrentPageName();
			// The page name captured just above is handed by createWidgets to
			// setCurrentPageByName, so after a rebuild the same tab is selected again. A reload of
			// a file other than this viewer's own only refreshes the shown page.
			if (pageDataParser.getFilename().equals(fileToReload)) {
				// A new parser is fetched from the cache only when the current one is stale;
				// otherwise the pages are rebuilt from the parser already held.
				if (pageDataParser.isStale()) {
					pageDataParser = pageDataCache.getParser(
							fileToReload, fileLocator);
				}
				reLoadPages();
			} else {
				pageBook.reloadPage();
			}
		}

		/**
		 * Both arguments are ignored: the title always comes from titleBinding and the page title
		 * from whichever page the book currently shows.
		 */
		public void onTitleChanged(String message, String shortTitle) {
			if (titleChangeListener != null) {
				titleChangeListener.onTitleChange(titleBinding.getString(),
						pageBook.getCurrentPageTitle());
			}
		}

		/**
		 * The event itself is never read, which is why createActions can pass null to apply the
		 * initial state. Nothing happens until both the show-tables action and the page keys
		 * exist.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			if ((showTablesAction == null) || (pageKeys == null)) {
				return;
			}
			for (PageKey pageKey : pageKeys) {
				IPageData page = pageKey.page;
				// Only tabular pages without a visibility expression follow the show-tables check;
				// pages with their own expression keep it.
				if ((page instanceof TabularPage) && (page.getVisible() == null)) {
					showTablesAction.updateState();
					pageBook.setVisible(pageKey, showTablesAction.isChecked());
				}
			}
		}

		public String getTargetGuid() {
			return context.getCurrentName();
		}

		public String getHelpTargetGuid() {
			return getTargetGuid();
		}
	};

	/**
	 * Stays null until createWidgets runs with a parser; it then holds the keys in parser order,
	 * without any tabular pages that were filtered out.
	 */
	private ArrayList<PageKey> pageKeys = null;
	private IPageChangeListener pageChangeListener;

	private ITitleChangeListener titleChangeListener;

	private IModelContext context;
	/**
	 * Replaced by setInput, and by onReload when the parser has gone stale.
	 */
	PageDataParser pageDataParser;
	private ScrolledComposite frame;
	private TabbedPageBook pageBook;
	private PageDataCache pageDataCache;
	private PageViewCache pageViewCache;
	private IFileLocator fileLocator;
	private IModelString titleBinding;
	private EventHandling eventHandling;
	private FormToolkit toolKit;
	private ShowHideTablesAction showTablesAction;
	IContextMenuListener contextMenuListener;
	private ArrayList<IAction> popupMenuActions;

	/**
	 * The key whose binding context is currently active, or null when no page has been shown since
	 * the last cleanup.
	 */
	PageKey previouslyEnabledPage = null;

	/**
	 * Binds the page buttons' labels, visibility, enabled state and tooltips, and the viewer
	 * title. It is created anew on each setInput and deactivated by cleanup.
	 */
	private IBindingContext buttonRowBindingContext;

	/**
	 * Exists only when the page book has a container; onPreShowPage and setActive check for null
	 * before firing it.
	 */
	private EventManager scrollEventManager;
	private IManagedForm managedForm;
	ICustomPageFactory customPageFactory = null;
	ISelection currentSelection;
	private String currentPageByName;
	private ILabelProviderListener pageLabelProviderListener;
	/**
	 * These three providers are static and created lazily, so one instance is shared by every
	 * viewer.
	 */
	private static ILabelProvider pageLabelProvider;
	private static ILabelProvider pageTooltipProvider;
	private static IContentProvider pageContentProvider;

	/**
	 * Adds getHomePage to the structured content provider; the implementation below picks it from
	 * getElements.
	 */
	public interface IContentProvider extends IStructuredContentProvider {
		Object getHomePage(Object elementOrTree);
	}

	public interface IPageChangeListener {
		void onPageChange();
	}

	public void
	setPageChangeListener(IPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	public static interface ITitleChangeListener {
		/**
		 * Called when the page/viewer title has changed.
		 */
		void onTitleChange(String title, String currentPageTitle);
	}

	public void
	setTitleChangeListener(ITitleChangeListener titleChangeListener) {
		this.titleChangeListener = titleChangeListener;
	}

	/**
	 * Private so that viewers are only made through Factory, which hands every viewer it creates
	 * the same two caches.
	 */
	private GraphicalPropertiesViewer(PageDataCache pageDataCache,
			PageViewCache pageViewCache) {
		eventHandling = new EventHandling();
		this.pageDataCache = pageDataCache;
		this.pageViewCache = pageViewCache;
		popupMenuActions = new ArrayList<IAction>(5);
	}

	/**
	 * Order matters: context and locator are set first because the new button-row context and the
	 * parser lookup both use the locator, and cleanup must deactivate the old contexts before the
	 * new button-row context replaces them.
	 */
	public void setInput(File input, IModelContext context) {
		this.context = context;
		fileLocator = new ModelFileLocator(input, context);
		cleanup();
		buttonRowBindingContext = new BindingContext(context.createBindingContext(),
				fileLocator);
		pageDataParser = pageDataCache.getParser(input, fileLocator);

		if (pageBook != null) {
			// This is a reset on a viewer we've already created with the
			// new input.
			reLoadPages();
		}
	}

	public void
	setContextMenuListener(IContextMenuListener contextMenuListener) {
		this.contextMenuListener = contextMenuListener;
	}

	/**
	 * Creates the child viewers.
	 */
	public void createWidgets(Composite parent) {
		// When there is no managed form, the viewer makes and owns a toolkit. The toolKit null
		// check keeps rebuilds through reLoadPages from making a second toolkit or adding a second
		// dispose listener.
		if (managedForm == null) {
			parent.setBackground(parent.getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND));
			if (toolKit == null) {
				toolKit = new FormToolkit(parent.getDisplay());
				toolKit.setBackground(parent.getBackground());
				parent.addDisposeListener(eventHandling);
			}
		}
		// With developer tools off, tabular pages that have no visibility expression get no key at
		// all; with them on, such pages are kept and their visibility is set later by
		// propertyChange.
		boolean isToolEnabled = isDeveloperToolsEnabled();
		pageBook = new TabbedPageBook();
		pageBook.setLabelProviderListener(pageLabelProviderListener);
		if (pageDataParser != null) {
			// The title is bound against the button-row context so it stays live while pages
			// change, and eventHandling is told when it changes.
			titleBinding = UriString.bind(UriString.create(pageDataParser.getTitle()), 
					buttonRowBindingContext, eventHandling);
			pageKeys = new ArrayList<PageKey>(5);
			for (int i = 0; i < pageDataParser.getPageCount(); ++i) {
				IPageData js = pageDataParser.getPage(i);
				// Filter out pages we aren't going to show.
				if ((js instanceof TabularPage) && (js.getVisible() == null) && !isToolEnabled) {
					continue;
				}
				// Each page gets its own binding context so that onPreShowPage and setActive can
				// switch activation page by page.
				IBindingContext pageContext = new BindingContext(context.createBindingContext(),
						fileLocator);
				PageKey key = new PageKey(js, pageContext);
				pageKeys.add(key);
				// Pages that are not AbstractPage instances are added without an id.
				String id = null;
				if (js instanceof AbstractPage) {
					id = ((AbstractPage) js).getID();
				}
				pageBook.addPage(key, id, js.getName(), js.getTitle());
			}
			pageBook.setPageSelectionListener(eventHandling);
		}
		// Because the menu is emptied each time it is shown, fillContextMenu rebuilds it from
		// scratch on every show.
		final MenuManager manager = new MenuManager("#PopupMenu");
		manager.setRemoveAllWhenShown(true);
		manager.addMenuListener(new IMenuListener() {

			@Override
			public void menuAboutToShow(IMenuManager mm) {
				fillContextMenu(mm);
			}

		});
		// For each page control the book creates, the factory wraps a Button or Hyperlink in a
		// model link and binds its label, visibility, enabled state and tooltip to that page's
		// data.
		pageBook.createControls(parent, getToolkit(), manager,
				new TabbedPageBook.IPageActivatorFactory() {
			public TabbedPageBook.IPageActivator createPageActivator(
					Control control, Object pageKey) {
				IPageData pageData = ((PageKey)pageKey).page;
				AbstractModelLink button = null;
				if (control instanceof Button) {
					button = new ModelPage((Button)control, context, pageBook);
				} else if (control instanceof Hyperlink) {
					button = new ModelPageHyperlink((Hyperlink)control, context, pageBook);
				}
				LinkBindingsAdapter bindings = (LinkBindingsAdapter)
				button.getBindings();
				// These bindings use the button-row context rather than the page's own context, so
				// the buttons keep updating while their pages are hidden.
				bindings.bindLabel(UriString.create(pageData.getName()), buttonRowBindingContext, button);
				bindings.bindVisible(pageData.getVisible(), buttonRowBindingContext, button);
				bindings.bindEnabled(pageData.getEnabled(), buttonRowBindingContext, button);
				bindings.bindTooltip(UriString.create(pageData.getTitle()), buttonRowBindingContext, button);
				button.setTitleChangedHandler(eventHandling);
				button.updateWidgetFromObjectModel();
				return (TabbedPageBook.IPageActivator) button;
			}
		});
		frame = pageBook.getContainer();

		if (frame != null) {
			// The scrollEventManager fires events when the user scrolls the frame
			// and when a page is shown.
			scrollEventManager = new EventManager();
			// Scrolling either bar fires the scroll event manager, the same manager that
			// onPreShowPage fires when a page is shown.
			SelectionListener sl = new SelectionListener() {

				public void widgetDefaultSelected(SelectionEvent e) {
					// Nothing to do here
				}

				public void widgetSelected(SelectionEvent e) {
					scrollEventManager.fireEvent();
				}
			};
			ScrollBar hb = ((ScrolledFrame) frame).getHorizontalBar();
			if (hb != null) {
				hb.addSelectionListener(sl);
			}
			ScrollBar vb = ((ScrolledFrame) frame).getVerticalBar();
			if (vb != null) {
				vb.addSelectionListener(sl);
			}
		}

		// Applies a page name that was stored before the widgets existed or captured by onReload;
		// if none matches, the first page is shown.
		setCurrentPageByName(currentPageByName);
		// Actions are created after the page keys exist because the initial propertyChange call
		// walks pageKeys.
		createActions();
	}

	public void setFocus() {
		// Save off the frame's origin, set focus on the frame, then restore
		// the origin so the scroll offset is kept.
		Point ngh = frame.getOrigin();
		frame.setFocus();
		frame.setOrigin(ngh);
	}

	/**
	 * Deactivates the button-row context and the active page's context, unbinds the title, and
	 * detaches the preference listener. A non-null showTablesAction marks that listener as
	 * registered, because createActions sets up both together.
	 */
	private void cleanup() {
		if (buttonRowBindingContext != null) {
			buttonRowBindingContext.onActivated(false);
			buttonRowBindingContext = null;
		}
		if(previouslyEnabledPage != null) {
			previouslyEnabledPage.bindingContext.onActivated(false);
			previouslyEnabledPage = null;
		}
		titleBinding = UriString.unbind(titleBinding, eventHandling);
		if (showTablesAction != null) {
			GraceUIPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(eventHandling);
			showTablesAction = null;
		}
	}

	public void dispose() {
		cleanup();
	}

	/**
	 * Are the contents of the associated model out of date?
	 */
	public boolean isStale() {
		// Returns false when no input has been set.
		return pageDataParser == null ? false : pageDataParser.isStale();
	}

	/**
	 * Rereads all the pages for the current parser.
	 */
	private void reLoadPages() {
		// The container is disposed and pageBook cleared so that createWidgets builds a new book,
		// new keys and new binding contexts instead of reusing the old ones; the parent is then
		// laid out again to fit the new controls.
		if (pageBook != null) {
			Composite parent = pageBook.getContainer().getParent();
			pageBook.getContainer().dispose();
			pageBook = null;
			createWidgets(parent);
			pageBook.getContainer().getParent().layout(true);
		}
	}

	/**
	 * Items from the context menu listener come first, then this viewer's own actions, then an
	 * "additions" separator as the group marker.
	 */
	public void fillContextMenu(IMenuManager manager) {
		if (contextMenuListener != null) {
			contextMenuListener.fillContextMenu(
					manager, context, eventHandling);
		}
		for (IAction action : popupMenuActions) {
			manager.add(action);
		}
		manager.add(new Separator("additions"));
	}

	/**
	 * The list is cleared first so that rebuilds do not add the actions twice; they exist only
	 * with developer tools on and an input set.
	 */
	private void createActions() {
		popupMenuActions.clear();
		if (isDeveloperToolsEnabled() && (pageDataParser != null)) {
			showTablesAction = new ShowHideTablesAction();
			popupMenuActions.add(new ViewPageSourceAction(pageDataParser.getFilename()));
			popupMenuActions.add(new ReloadPageAction(eventHandling, pageDataParser.getFilename()));
			showTablesAction.updateState();
			popupMenuActions.add(showTablesAction);

			GraceUIPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(eventHandling);
			// Applies the show-tables state to the tabular pages at once, without waiting for a
			// preference change.
			eventHandling.propertyChange(null);
		}
	}

	/**
	 * Switches both the shown page's context and the button-row context. Activating refreshes the
	 * current page; deactivating fires the scroll event manager.
	 */
	public void setActive(boolean active) {
		if (previouslyEnabledPage != null) {
			previouslyEnabledPage.bindingContext.onActivated(active);
		}
		if (buttonRowBindingContext != null) {
			buttonRowBindingContext.onActivated(active);
		}
		if (active) {
			if (pageBook != null) {
				// Refresh the current page.
				pageBook.refreshPage();
			}
		} else {
			if (scrollEventManager != null) {
				scrollEventManager.fireEvent();
			}
		}
	}

	/**
	 * Returns the managed form, if any.
	 */
	public IManagedForm getManagedForm() {
		return managedForm;
	}

	public void setManagedForm(IManagedForm managedForm) {
		this.managedForm = managedForm;
	}

	/**
	 * A managed form's toolkit takes precedence over the one this viewer may have created.
	 */
	private FormToolkit getToolkit() {
		return (managedForm == null) ? toolKit : managedForm.getToolkit();
	}

	public TabbedPageBook getPageBook() {
		return pageBook;
	}

	/**
	 * Returns true if the developer tools are enabled. 
	 */
	private boolean isDeveloperToolsEnabled() {
		// Reads the same preference key as isDevToolsEnabled.
		IPreferenceStore pstore = GraceUIPlugin.getDefault().getPreferenceStore();
		return pstore.getBoolean("EnableGraceDevTools");	
	}

	public String getName() {
		return pageDataParser == null ? null : pageDataParser.getName();
	}

	public void setCustomPageFactory(ICustomPageFactory customPageFactory) {
		this.customPageFactory = customPageFactory;
	}

	public Control getControl() {
		return frame;
	}

	public Object getInput() {
		return context;
	}

	public ISelection getSelection() {
		return currentSelection;
	}

	public void refresh() {
		pageBook.refreshPage();
	}

	/**
	 * Inputs that are not IModelContext are ignored.
	 */
	public void setInput(Object newInput) {
		if (newInput instanceof IModelContext) {
			IModelContext c = (IModelContext)newInput;
			// The file argument is a placeholder.
			setInput(new File("."), c);
		}
	}

	public void setSelection(ISelection selection, boolean reveal) {
		// Compared by reference, so passing an equal but different selection object still fires a
		// change.
		if (currentSelection != selection) {
			currentSelection = selection;
			fireSelectionChanged(new SelectionChangedEvent(this, 
					currentSelection));
		}
	}

	/**
	 * If the widgets haven't been created yet, the page name is stored
	 * and applied in createWidgets.
	 */
	public void setCurrentPageByName(String currentPageByName) {
		// Once the book exists, the name is looked up. If it is not found and no page is showing
		// yet, the first key is shown; if a page is already showing, an unknown name changes
		// nothing.
		if (pageBook == null) {
			this.currentPageByName = currentPageByName;
		} else {
			Object newPage = null;
			if (currentPageByName != null) {
				newPage = pageBook.findPageByName(currentPageByName);
			}
			// 2 conditions.  1. we don't have a new page by name.
			// 2. we don't have a current page by name, i.e. first time.
			if ((newPage == null) && (pageKeys != null) && !pageKeys.isEmpty() &&
					pageBook.getCurrentPageName() == null) {
				newPage = pageKeys.get(0);
			}
			if (newPage != null) {
				pageBook.showPage(newPage);
			}
		}
	}

	/**
	 * Before the widgets exist, this returns the stored name rather than asking the book.
	 */
	public String getCurrentPageByName() {
		if(pageBook == null) {
			return currentPageByName;
		}
		return pageBook.getCurrentPageName();
	}

	/**
	 * Returns true if the developer tools are enabled. 
	 */
	public static boolean isDevToolsEnabled() {
		IPreferenceStore pstore = GraceUIPlugin.getDefault().getPreferenceStore();
		return pstore.getBoolean("EnableGraceDevTools");	
	}

	/**
	 * Returns true if the snippets view is to be shown with a configuration that has snippets.
	 */
	public static boolean isShowSnippetsViewEnabled() {
		IPreferenceStore pstore = GraceUIPlugin.getDefault().getPreferenceStore();
		return pstore.getBoolean(GracePreferenceConstants.P_SHOWSNIPPETSVIEW);
	}
	public void setLabelProviderListener(ILabelProviderListener listener) {
		this.pageLabelProviderListener = listener;
		if (pageBook != null) {
			pageBook.setLabelProviderListener(pageLabelProviderListener);
		}
	}

	/**
	 * getElements lists the visible pages of a viewer's book, and returns null for a missing book,
	 * a single-page book or input that is not a viewer.
	 */
	public static IContentProvider getPageContentProvider() {
		if (pageContentProvider == null) {
			pageContentProvider = new IContentProvider() {

				public void inputChanged(Viewer viewer, Object oldInput,
						Object newInput) {
				}

				public Object[] getElements(Object inputElement) {
					if (inputElement instanceof GraphicalPropertiesViewer) {
						GraphicalPropertiesViewer gpv = (GraphicalPropertiesViewer)inputElement;
						TabbedPageBook book = gpv.getPageBook();
						return (book == null) || book.isSinglePageOnly() ? null : book.getVisiblePages().toArray();
					}
					return null;
				}

				public void dispose() {
				}

				// Returns the second element. For example, visible pages [A, B, C] give B, while
				// zero or one element gives null.
				public Object getHomePage(Object elementOrTree) {
					Object[] elememts = getElements(elementOrTree);
					return ((elememts == null) || (elememts.length <= 1)) ? null : elememts[1];
				}
			};
		}
		return pageContentProvider;
	}

	/**
	 * For a viewer element the label is its title binding's current string; any other element is
	 * left to the page label provider.
	 */
	public static ILabelProvider getPageLabelProvider() {
		if (pageLabelProvider == null) {
			pageLabelProvider = new TabbedPageBook.PageLabelProvider() {

				public String getText(Object element) {
					if (element instanceof GraphicalPropertiesViewer) {
						return ((GraphicalPropertiesViewer)element).titleBinding.getString();
					}
					return super.getText(element);
				}

			};
		}
		return pageLabelProvider;
	}

	/**
	 * For a viewer element the tooltip is the context's hover text for its current name.
	 */
	public static ILabelProvider getPageTooltipProvider() {
		if (pageTooltipProvider == null) {
			pageTooltipProvider = new TabbedPageBook.PageTooltipProvider() {
				public String getText(Object element) {
					if (element instanceof GraphicalPropertiesViewer) {
						GraphicalPropertiesViewer gpv = (GraphicalPropertiesViewer)element;
						IModelContext context = gpv.context;
						return context.getHoverText(context.getCurrentName());
					}
					return super.getText(element);
				}
			};
		}
		return pageTooltipProvider;
	}

	/**
	 * Returns true unless the page book shows more than a single page.
	 */
	public boolean isSinglePageViewer() {
		// A viewer without a book yet also counts as single-page.
		if (pageBook != null) {
			if (!pageBook.isSinglePageOnly()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Creates viewers that share a page data cache and a page view cache.
	 */
	public static class Factory {
		private PageDataCache pageDataCache;
		private PageViewCache pageViewCache;

		public Factory() {
			initialize(5, 5);
		}

		public Factory(int dataCacheSize, int viewCacheSize) {
			initialize(dataCacheSize, viewCacheSize);
		}

		private void initialize(int dataCacheSize, int viewCacheSize) {
			pageDataCache = new PageDataCache(dataCacheSize);
			pageViewCache = new PageViewCache(viewCacheSize);
		}

		public GraphicalPropertiesViewer createViewer() {
			return new GraphicalPropertiesViewer(pageDataCache, pageViewCache);
		}

	}

}

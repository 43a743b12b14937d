package com.ti.ccstudio.grace.ui.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledPageBook;

/**
 * Handles layout and creation of a tabbed book control, with tabs represented by
 * a series of "links" or "buttons".
 */
public class TabbedPageBook implements SelectionListener, IHyperlinkListener {

	private ArrayList<Page> pages;							//All the pages

	private Page currentPage = null;
	private IPageSelectionListener selectionListener = null;

	public TabbedPageBook() {
		pages = new ArrayList<Page>(5);
	}

	public void setPageSelectionListener(IPageSelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Creates the tabbed page tabs and controls
	 * The default pages are not created at this point.
	 *
	 * @param parent
	 * @param toolkit
	 */
	public void createControls(Composite parent, FormToolkit toolkit) {
		createControls(parent, toolkit, null, null);
	}

	/**
	 * Creates the tabbed page tabs and controls
	 * The default pages are not created at this point.
	 *
	 * @param parent
	 * @param menuMgr Context menu manager
	 * @param toolkit
	 */
	public void createControls(Composite parent, FormToolkit toolkit, MenuManager menuMgr,
			IPageActivatorFactory pageActivatorFactory) {

		parent.setLayout(new FillLayout());
		frame = new ScrolledFrame(parent, SWT.H_SCROLL | SWT.V_SCROLL, toolkit);
		toolkit.adapt(frame);
		if (menuMgr != null) { frame.setMenu(menuMgr.createContextMenu(frame)); }

		Composite bodyCont = GridComposite.createComposite(toolkit, frame, 0 );
		frame.setContent(bodyCont);
		GridWrapLayout gwl = new GridWrapLayout();
		gwl.marginTop = 0; gwl.marginBottom = 0; gwl.marginLeft = 0; gwl.marginRight = 0;
		bodyCont.setLayout(gwl);

		Composite buttons = null;
		if( pages.size() > 0 ) {
			buttons = toolkit.createComposite(bodyCont);
			GridWrapData gwd = new GridWrapData(0, 0);
			gwd.exclude = !(pages.size() != 1);
			buttons.setLayoutData(gwd);
			RowLayout rl = new RowLayout();
			rl.wrap = false;
			rl.pack = true;
			rl.spacing = 3 * rl.spacing;
			buttons.setLayout(rl);
			if(menuMgr != null) { buttons.setMenu(menuMgr.createContextMenu(buttons)); }
		}

		if( buttons != null ) {
			Hyperlink hl;
			ColorRegistry colorRegistry = new ColorRegistry(buttons);
			for(Page page: pages) {
				hl = page.createHyperlink(buttons, toolkit, pageActivatorFactory, colorRegistry);
				hl.addHyperlinkListener(this);
				RowData rd = new RowData();
				rd.exclude = !hl.getVisible();
				hl.setLayoutData(rd);
			}
		}


		if( buttons != null ) {
			if( pages.size() == 1 ) {
				buttons.setVisible(false);
			}else {
				buttons.setVisible(true);
			}
		}
		pageBook = new PageBook(bodyCont, toolkit);
		pageBook.setLayoutData(new GridWrapData(4, 4));

	}
	/**
	 * Adds a page/tab
	 *
	 * @param key
	 */
	public void addPage(Object key, String id, String name, String description) {
		pages.add(new Page(key, id, name, description));
	}


	/**
	 * The control to tell the layout of its preferences.
	 *
	 * @return
	 */
	public ScrolledComposite getContainer() {
		return frame == null ? pageBook : frame;
	}

	/** Activates the specified page, and changes the UI to indicate its selected. */
	public void showPage(Object key) {
		Page page = (key instanceof Page) ? (Page)key : Page.find(pages, key);
		if(page==currentPage) {
			return;
		}
		showPage(page);
	}
	/** Re-shows the currently selected page, or the first visible page if the current one is no longer visible. */
	public void refreshPage() {
		if(currentPage!=null) {
			if(currentPage.isVisible()==false) {
				List<Object> pages = getVisiblePages();
				Object newPage = ((pages==null || pages.size()==0)?null:pages.get(0));
				showPage(newPage);
			}else if(currentPage.body.getChildren().length==0) {
				Page page = currentPage;
				showPage(null);
				showPage(page);
			}
		}
	}
	/** Forces the currently selected page to reload (will cause the onPreShow notification to run again if it is active). */
	public void reloadPage() {
		Page page = currentPage;
		if(page!=null) {
			pageBook.removePage(page,true);//dispose the children of the page
			page.createPage(pageBook);
			if(page.getActive()) {
				page.notifyOnPreShowPage(selectionListener);
				pageBook.showPage(page);
			}
		}
	}


	/**
	 * Figures out which page the request is for and shows or hides it as
	 * appropriate
	 *
	 * Handles callbacks to selectionListener when the page changes
	 */
	private void showPage(Page page) {
		Page old = currentPage;

		currentPage = page;
		if (currentPage != null) {
			currentPage.setActive(true);
			currentPage.createPage(pageBook);
			currentPage.notifyOnPreShowPage(selectionListener);
			pageBook.showPage(currentPage);
		}else {
			pageBook.showEmptyPage();
		}
		if (old != null) {
			old.notifyOnPostHidePage(selectionListener);
			old.setActive(false);
		}

		reflow(true);
	}

	/**
	 * Schedules a reflow of the layout of the toolbar and its pages.
	 * @param flush Passed on to the frame's scheduled reflow.
	 */
	public void reflow(boolean flush) {
		if(frame!=null) {
			frame.scheduleReflow(flush);
		}
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}
	public void widgetSelected(SelectionEvent event) {
		if(event.widget == null) return;
		Object data = null;
		if(event.item!=null && event.item instanceof CTabItem) {
			data = ((CTabItem)event.item).getData();
		}else{
			data = event.widget.getData();
		}
		if(data == null || !(data instanceof Page)) { return; }

		if((event.item!=null) && (event.item instanceof CTabItem)) {
			((CTabItem)event.item).setControl(pageBook);
		}
		showPage((Page)data);
	}

	public String getCurrentPageName() {
		if(currentPage!=null) {
			return currentPage.getName();
		}
		return null;
	}
	public Object findPageByName(String name) {
		int closest = Integer.MAX_VALUE;
		Object page = null;
		String lowerName = name.toLowerCase();
		for(Page p:pages) {
			String buttonText = p.getButtonText();
			String id = p.getID();
			String npn = p.getName();
			if(id!=null && id.toLowerCase().startsWith(lowerName)) {
				if( id.compareTo( name ) == 0 ) { return p.key; }
				int idDiff = id.length() - name.length();
				if( (idDiff < closest) && (idDiff < closest) ) { page = p.key; closest = idDiff; }
			}
			if(npn!=null && npn.toLowerCase().startsWith(lowerName)) {
				if( npn.compareTo( name ) == 0 ) { return p.key; }
				int nodeDiff = npn.length() - name.length();
				if( nodeDiff < closest ) { page = p.key; closest = nodeDiff; }
			}
			if(buttonText!=null && buttonText.toLowerCase().startsWith(lowerName)) {
				if( buttonText.compareTo( name ) == 0 ) { return p.key; }
				int buttonDiff = buttonText.length() - name.length();
				if( buttonDiff < closest ) { page = p.key; closest = buttonDiff; }
			}
		}
		return page;
	}
	public String getCurrentPageTitle() {
		if(currentPage!=null) { return currentPage.getTitle(); }
		return null;
	}

	public void setVisible(Object key, boolean visible) {
		Page page = Page.find(pages, key);
		page.setVisible(visible);
	}

	public void linkActivated(HyperlinkEvent e) {
		if(e.widget == null) return;
		Object data = e.widget.getData();
		if(data == null || !(data instanceof Page) || data == currentPage) { return; }
		showPage((Page)data);
	}
	public void linkEntered(HyperlinkEvent e) {}
	public void linkExited(HyperlinkEvent e) {}

	/** Optional listener to notify of any changes to the page activation settings. */
	ILabelProviderListener pageLabelProviderListener;

	/** Registers a label provider listener. */
	public void setLabelProviderListener(ILabelProviderListener providerListener) { this.pageLabelProviderListener=providerListener; }

	static ILabelProvider labelProviderSource;

	/** Broadcasts an update event to the registered listener. */
	public void fireLabelProviderChangedEvent() {
		if(pageLabelProviderListener!=null) {
			if(labelProviderSource==null) {
				labelProviderSource = new LabelProvider();
			}
			pageLabelProviderListener.labelProviderChanged(new LabelProviderChangedEvent(labelProviderSource));
		}
	}
	/** Returns a list of all visible pages. */
	public List<Object> getVisiblePages() {
		ArrayList<Object> visible = new ArrayList<Object>(pages.size());
		for(Page page:pages) {
			if(page.isVisible()) {
				visible.add(page);
			}
		}
		return visible;
	}
	/** Returns true if there are fewer than two pages. */
	public boolean isSinglePageOnly() {
		if(pages.size()<2) return true;
		return false;
	}
	public Object getCurrentPage() { return currentPage; }
	/** Returns true if this page is not hidden (ie it may be selectable). */
	public boolean isPageVisible(Object key) {
		Page page = (key instanceof Page) ? (Page)key : Page.find(pages, key);
		if( page!=null && page.isVisible()) { return true; }
		return false;
	}

	/** Methods that are callbacks implemented by the user of a IPageActivatorFactory. Only the user of the factory should call these. */
	public interface IPageActivator {
		void setActive(boolean active);
		boolean getActive();
		boolean isVisible();
	}
	/** The interface a Factory must implement to be usable in TabbedPageBook. */
	public interface IPageActivatorFactory {
		/** Called by TabbedPageBook when a new page is being created. */
		IPageActivator createPageActivator(Control button, Object key);
	}
	private static class Page {
		Page(Object key, String id, String name, String description) {
			this.key = key;
			this.id = id;
			this.name = name;
			this.description = description;
		}

		/** The optional ID of the given page. */
		private String id;
		String getID() { return id; }

		private String name;
		private String description;
		private Object key;					//object referenced by the page
		private Button button;				//the actual button created
		private Composite body;
		private Hyperlink hyperlink;
		private IPageActivator pageActivator;

		Button createButton(Composite parent, FormToolkit toolkit, IPageActivatorFactory pageActivatorFactory) {
			button = toolkit.createButton(parent, name, SWT.CENTER);
			button.setData(this);
			button.setMenu(parent.getMenu());
			if(pageActivatorFactory!=null) {
				this.pageActivator = pageActivatorFactory.createPageActivator(button, key);
			}
			return button;
		}

		Hyperlink createHyperlink(Composite parent, FormToolkit toolkit, IPageActivatorFactory pageActivatorFactory, ColorRegistry colorRegistry) {
			hyperlink = TransparentHyperlink.createHyperLink(parent, SWT.CENTER);
			HighlightForegroundMouseTrackListener.create(hyperlink.getParent().getDisplay(), hyperlink, colorRegistry);
			hyperlink.setText(name==null?name:name.trim());
			hyperlink.setData(this);
			hyperlink.setMenu(parent.getMenu());
			if(pageActivatorFactory!=null) {
				this.pageActivator = pageActivatorFactory.createPageActivator(hyperlink, key);
			}
			return hyperlink;
		}

		static Page find(Collection<Page> pages, Object key) {
			for(Page page: pages) {
				if(page.key == key) return page;
			}
			return null;
		}


		private boolean active = false;
		private void setActive(boolean state) {
			if(pageActivator!=null) {
				pageActivator.setActive(state);
			}else if(button!=null) {
				button.setEnabled(!state);
			}
			active = state;
		}
		private boolean getActive() {
			if(pageActivator!=null) {
				return pageActivator.getActive();
			}
			if(button!=null) {
				return button.getEnabled();
			}
			return active;
		}

		public void notifyOnPreShowPage(IPageSelectionListener psl) {
			if(psl==null||body==null) { return; } //Null listener or body should do nothing
			psl.onPreShowPage(body, key);
		}

		public void notifyOnPostHidePage(IPageSelectionListener psl) {
			if(psl==null||body==null) { return; } //Null listener or body should do nothing
			psl.onPostHidePage(body, key);
		}

		/** Creates the body composite for the page's UI. */
		public void createPage(ScrolledPageBook book) {
			if(!book.hasPage(this)) {
				this.body = book.createPage(this);
			}
		}
		public void setVisible(boolean visible) {
			Control control = ((button==null)?(Control)hyperlink:(Control)button);
			if(control!=null) {
				control.setVisible(visible);
				Object rowData = control.getLayoutData();
				if(rowData!=null && rowData instanceof RowData) {
					((RowData)rowData).exclude = !visible;
					Composite p = control.getParent();
					while(p!=null && !(p instanceof ScrolledFrame)) {
						p = p.getParent();
					}
					if(p!=null) {
						((ScrolledFrame)p).scheduleReflow(true);
					}
				}
			}
		}
		public boolean isVisible() {
			if(pageActivator==null) {
				Control control = ((button==null)?(Control)hyperlink:(Control)button);
				return control==null || control.getVisible();
			}
			return pageActivator.isVisible();
		}

		/** Returns the (optional) name of the page. This may be modified to better suit the needs of the page. */
		public String getName() { return name; }
		/** Returns the (optional) longform description of the page. */
		public String getTitle() {
			String tip = null;
			Control control = ((button==null)?(Control)hyperlink:(Control)button);
			if(control!=null) {
				tip = control.getToolTipText();
				if(tip==null) {
					Object tipData = control.getData("TIP_TEXT");
					if(tipData!=null && tipData instanceof String) {
						tip = (String)tipData;
					}
				}
			}
			return tip==null?description:tip;
		}
		/** Returns the (optional) name of the page. This may be modified to better suit the needs of the page. */
		public String getButtonText() {
			if(button!=null) { return button.getText(); }
			if(hyperlink!=null) { return hyperlink.getText(); }
			return name;
		}
		@Override public String toString() { return getTitle(); }
	}

	/** An interface that must be implemented by page listeners to be notified of page swaps. */
	public interface IPageSelectionListener {
		/** Called prior to the page being made visible. */
		void onPreShowPage(Composite body, Object key);
		/** Called after the page has been hidden. */
		void onPostHidePage(Composite body, Object key);
	}


	/** Whether to format the tabs using a button array. */
	public static final boolean useButtons = false;
	/** Whether to format the tabs using a hyperlink array. */
	public static final boolean useHyperlinks = true;


	private ScrolledPageBook pageBook = null;
	private ScrolledFrame frame = null;


	/** A label provider implementation suitable for using with the page book tabs as the input type. */
	public static class PageLabelProvider extends LabelProvider {
		@Override public String getText(Object element) {
			if(element instanceof Page) {
				return ((Page)element).getButtonText();
			}
			return super.getText(element);
		}
	}

	/** A label provider implementation suitable for using with the page book tabs as the input type, that returns the long form name instead of the button title.
	 * The button title is represented by the title attribute while the longform is represented by the tooltip. */
	public static class PageTooltipProvider extends LabelProvider {
		@Override public String getText(Object element) {
			if(element instanceof Page) {
				return ((Page)element).getTitle();
			}
			return super.getText(element);
		}
	}

}

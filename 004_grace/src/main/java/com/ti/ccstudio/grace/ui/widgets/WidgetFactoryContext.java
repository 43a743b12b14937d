/*
 * Holds the per-page state that widget factories read while building a page: model and binding
 * contexts, file locator, toolkit, registries, scale, and the currently active font and colours.
 * Most fields are filled in through setters by whoever builds the page and read back as null until
 * then; the toolkit instead comes from the managed form or is created on first use. Fonts and
 * colours are kept as AWT values and turned into SWT resources only through the registries, and
 * layout requests go through the nested ScrolledPage so a burst of them queues one reflow.
 */
package com.ti.ccstudio.grace.ui.widgets;

import com.ti.ccstudio.grace.adapters.EventManager;
import com.ti.ccstudio.grace.adapters.IModelContext;
import com.ti.ccstudio.grace.data.IFileLocator;
import com.ti.ccstudio.grace.data.IReloadListener;
import com.ti.ccstudio.grace.data.RelativeToFileLocator;
import com.ti.ccstudio.grace.databinding.IBindingContext;
import com.ti.ccstudio.grace.internal.data.PageDataCache;
import com.ti.ccstudio.grace.ui.GraceUIPlugin;
import com.ti.ccstudio.grace.ui.internal.adapters.ModelComposite;
import com.ti.ccstudio.grace.ui.prefs.GracePreferenceConstants;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * What the elements of a page need while they create its widgets: the model and
 * binding contexts, the toolkit, where files are found, the scale, the active
 * font and colours, the context menu and the registries of the page.
 */
public class WidgetFactoryContext {

	/** The scrolled page the widgets are in; reflows it once after a burst of changes. */
	public class ScrolledPage {

		/**
		 * While true, reflow queues nothing more, so many calls in one event lead to a single
		 * queued layout.
		 */
		boolean reflowPending = false;

		/** Lays the page out again, soon. */
		public void reflow() {
			// Display.getCurrent is null off the UI thread, so calls from other threads do nothing
			// instead of queuing work.
			if (!reflowPending && Display.getCurrent() != null) {
				reflowPending = true;
				Display.getCurrent().asyncExec(new WidgetFactoryContextScrolledPageClosure(this));
			}
		}

		void doReflow() {
			// The scrolled frame is used when set and not disposed; the managed form is the
			// fallback, and with neither nothing happens.
			if (scrolledFrame != null && !scrolledFrame.isDisposed()) {
				scrolledFrame.reflow(true);
			} else if (managedForm != null) {
				managedForm.reflow(true);
			}
		}
	}

	private final IManagedForm managedForm;
	private IModelContext modelContext;
	private IBindingContext bindingContext;
	private IFileLocator fileLocator;
	private IReloadListener reloadListener;
	private IContextMenuListener contextMenuHandler;
	private EventManager scrollListenerManager;
	private ISelectionProvider selectionProvider;
	private FormToolkit toolkit;
	private ImageRegistry imageRegistry;
	private FontRegistry fontRegistry;
	private ColorRegistry colorRegistry;
	private ModelComposite hotlinkContainer;
	private PageDataCache parserFactory;
	private ScrolledFrame scrolledFrame;
	private ICustomPageFactory customPageFactory;
	private final ScrolledPage page = new ScrolledPage();
	private final ArrayList<IAction> contextMenuActions = new ArrayList<IAction>();
	/**
	 * Screen pixels per page unit, used only by getScaledPosition; 1.0 leaves positions unchanged.
	 */
	private float scale = 1.0f;
	private java.awt.Font activeFont;
	private java.awt.Color activeForegroundColor;
	private java.awt.Color activeBackgroundColor;
	/**
	 * Plain state read and written by the page's elements; only activeFont is used inside this
	 * class, as the fallback in convertFont.
	 */
	private java.awt.Color activeFillColor;

	public WidgetFactoryContext(File file, IManagedForm managedForm, IModelContext modelContext) {
		this.managedForm = managedForm;
		this.modelContext = modelContext;
		// A null file leaves no locator, so getFileLocator, getImageLocator and new hyperlink
		// listeners see null until setFileLocator is called.
		this.fileLocator = file == null ? null : new RelativeToFileLocator(file);
		// Without a managed form the toolkit stays null until getToolkit creates one or setToolKit
		// supplies one.
		if (managedForm != null) {
			this.toolkit = managedForm.getToolkit();
		}
	}

	/** @return true if the Grace developer features are on; false without the plug-in */
	public static boolean isGraceDevToolsEnabled() {
		GraceUIPlugin plugin = GraceUIPlugin.getDefault();
		// A null default plug-in yields false instead of a NullPointerException.
		return plugin != null
				&& plugin.getPreferenceStore().getBoolean(GracePreferenceConstants.P_ENABLEDEVTOOLS);
	}

	public IManagedForm getManagedForm() {
		return managedForm;
	}

	public IBindingContext getBindingContext() {
		return bindingContext;
	}

	public void setBindingContext(IBindingContext bindingContext) {
		this.bindingContext = bindingContext;
	}

	public IModelContext getModelContext() {
		return modelContext;
	}

	public void setModelContext(IModelContext modelContext) {
		this.modelContext = modelContext;
	}

	public IFileLocator getFileLocator() {
		return fileLocator;
	}

	public void setFileLocator(IFileLocator fileLocator) {
		this.fileLocator = fileLocator;
	}

	/** @return where images are found: as other files */
	public IFileLocator getImageLocator() {
		return fileLocator;
	}

	public IReloadListener getReloadListener() {
		return reloadListener;
	}

	public void setReloadListener(IReloadListener reloadListener) {
		this.reloadListener = reloadListener;
	}

	public IContextMenuListener getContextMenuHandler() {
		return contextMenuHandler;
	}

	public void setContextMenuHandler(IContextMenuListener contextMenuHandler) {
		this.contextMenuHandler = contextMenuHandler;
	}

	public EventManager getScrollListenerManager() {
		return scrollListenerManager;
	}

	public void setScrollListenerManager(EventManager scrollListenerManager) {
		this.scrollListenerManager = scrollListenerManager;
	}

	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}

	public void setSelectionProvider(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}

	public FormToolkit getToolkit() {
		// Created once, on whatever display Display.getCurrent returns at the first call, and
		// reused afterwards.
		if (toolkit == null) {
			toolkit = new FormToolkit(Display.getCurrent());
		}
		return toolkit;
	}

	public void setToolKit(FormToolkit toolkit) {
		this.toolkit = toolkit;
	}

	public ImageRegistry getImageRegistry() {
		return imageRegistry;
	}

	public void setImageRegistry(ImageRegistry imageRegistry) {
		this.imageRegistry = imageRegistry;
	}

	public void setFontRegistry(FontRegistry fontRegistry) {
		this.fontRegistry = fontRegistry;
	}

	public void setColorRegistry(ColorRegistry colorRegistry) {
		this.colorRegistry = colorRegistry;
	}

	public void setHotlinkContainer(ModelComposite hotlinkContainer) {
		this.hotlinkContainer = hotlinkContainer;
	}

	public void setParserFactory(PageDataCache parserFactory) {
		this.parserFactory = parserFactory;
	}

	public void setScrolledFrame(ScrolledFrame scrolledFrame) {
		this.scrolledFrame = scrolledFrame;
	}

	public ICustomPageFactory getCustomPageFactory() {
		return customPageFactory;
	}

	public void setCustomPageFactory(ICustomPageFactory customPageFactory) {
		this.customPageFactory = customPageFactory;
	}

	public ScrolledPage getPage() {
		return page;
	}

	/** @return the actions every context menu of the page offers */
	public ArrayList<IAction> getContextMenuActions() {
		// The field itself is returned, so callers add actions to this list directly.
		return contextMenuActions;
	}

	public HyperLinkListener getHyperLinkListener() {
		// A new listener each call, holding the contexts and locator as they are now; later
		// setters do not reach listeners already made.
		return new HyperLinkListener(modelContext, bindingContext, fileLocator);
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	/** @return the rectangle in screen pixels */
	public Rectangle getScaledPosition(Rectangle position) {
		// With scale 1.5, (10, 7, 33, 20) becomes (15, 11, 50, 30): 10.5 rounds to 11 and 49.5 to
		// 50, since Math.round rounds halves up.
		return new Rectangle(Math.round(position.x * scale), Math.round(position.y * scale),
				Math.round(position.width * scale), Math.round(position.height * scale));
	}

	/** @return a font description; a null name stands for the system font */
	public java.awt.Font createFont(String name, int height, boolean bold, boolean italic) {
		// AWT style bits combine by OR, e.g. bold and italic give BOLD | ITALIC = 3, neither gives
		// PLAIN = 0.
		int style = (bold ? java.awt.Font.BOLD : 0) | (italic ? java.awt.Font.ITALIC : 0);
		return new java.awt.Font(name, style, height);
	}

	/** @return the SWT font of {@code font}, else of the active font, else null (the system font) */
	public Font convertFont(java.awt.Font font) {
		if (font == null) {
			font = activeFont;
		}
		// Without a font registry the result is null even for a given font, so fonts take effect
		// only once setFontRegistry has been called.
		return font == null || fontRegistry == null ? null : fontRegistry.get(font);
	}

	public void setActiveFont(java.awt.Font font) {
		this.activeFont = font;
	}

	/** @return the colour of "#rrggbb" or "0xrrggbb", or null */
	public java.awt.Color createColor(String text) {
		try {
			// java.awt.Color(int) takes the low 24 bits as red, green and blue and makes the
			// colour opaque; only NumberFormatException is turned into null.
			return new java.awt.Color(ColorRegistry.parseRGB(text));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** @return the SWT colour, or null for none (the default colour) */
	public Color convertColor(java.awt.Color color) {
		// Same rule as fonts: with no colour registry every colour converts to null.
		return color == null || colorRegistry == null ? null : colorRegistry.get(color);
	}

	public java.awt.Color getActiveForegroundColor() {
		return activeForegroundColor;
	}

	public void setActiveForegroundColor(java.awt.Color color) {
		this.activeForegroundColor = color;
	}

	public java.awt.Color getActiveBackgroundColor() {
		return activeBackgroundColor;
	}

	public void setActiveBackgroundColor(java.awt.Color color) {
		this.activeBackgroundColor = color;
	}

	public java.awt.Color getActiveFillColor() {
		return activeFillColor;
	}

	public void setActiveFillColor(java.awt.Color color) {
		this.activeFillColor = color;
	}
}

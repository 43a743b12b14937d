/*
 * Shows a tree of elements as a GEF palette. An IPaletteContentProvider supplies the elements,
 * labels, icons and visibility, and PaletteTreeRoot turns elements with children into
 * PaletteDrawers and leaves into PaletteTemplateEntry items, each holding its source element as
 * the template. createControls builds the PaletteViewer that getControl and getSelection rely on,
 * and setContentProvider must be called before setInput or refresh. Selections, Ctrl+Enter and
 * left double-clicks are reported to listeners in terms of source elements rather than palette
 * entries. Adding or removing filters and provider label changes trigger refresh, and layout and
 * collapse settings live in the plug-in preference store.
 */
package com.ti.grace.ui.snippets.views;

import com.ti.grace.ui.snippets.SnippetsPlugin;
import com.ti.grace.ui.snippets.prefs.GraceSnippetsPreferenceConstants;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.gef.ui.palette.DefaultPaletteViewerPreferences;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.gef.ui.palette.PaletteViewerPreferences;
import org.eclipse.gef.ui.parts.PaletteViewerKeyHandler;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class PaletteTreeViewer extends Viewer {

	/**
	 * Adds palette-specific data to the label and tree content roles: a description and two icon
	 * sizes for entries, and a visibility flag for each element.
	 */
	public interface IPaletteContentProvider extends ILabelProvider,
			ITreeContentProvider {
		public String getDesciption(Object elem);

		public ImageDescriptor getSmallIcon(Object elem);

		public ImageDescriptor getLargeIcon(Object elem);

		public boolean isVisible(Object elem);

		public void dispose();
	}

	/**
	 * Non-static so it can reach the enclosing viewer's provider and filters while building
	 * entries.
	 */
	public class PaletteTreeRoot extends PaletteRoot {

		/**
		 * The input Object.
		 */
		protected Object input = null;

		/**
		 * Returns the input of this root.
		 * 
		 * @return input element
		 */
		public Object getInput() {
			return input;
		}

		/**
		 * Set the input.
		 * 
		 * @param input
		 *            The input to set.
		 */
		public void setInput(Object input) {
			this.input = input;
			// A null element array is treated as empty, so the root ends up with no children
			// instead of failing.
			Object[] elements = provider.getElements(this.input);
			if (elements == null)
				elements = new Object[0];
			elements = applyFilters(this.input, elements);
			// The old list is kept so the property change event carries both the old and the new
			// children.
			List c = getChildren();
			children = createChildren(this, elements);
			listeners.firePropertyChange(PROPERTY_CHILDREN, c, children);
		}

		/**
		 * Recurses depth-first: each element with children becomes a drawer filled from its
		 * filtered children, so filters apply at every level. A drawer's own visibility comes from
		 * the provider for that element, not from its children.
		 */
		public List<PaletteEntry> createChildren(PaletteContainer parent,
				Object[] input) {
			ArrayList<PaletteEntry> l = new ArrayList<PaletteEntry>(
					input.length);

			for (int i = 0; i < input.length; i++) {
				Object obj = input[i];
				if (provider.hasChildren(obj)) {
					PaletteDrawer drawer;
					drawer = new PaletteDrawer(provider.getText(obj),
							provider.getSmallIcon(obj));
					l.add(drawer);
					drawer.addAll(createChildren(drawer, applyFilters(obj,
							provider.getChildren(obj))));
					drawer.setParent(parent);
					drawer.setVisible(provider.isVisible(obj));
				} else {
					// The element itself is stored as the entry's template; getSelection and the
					// double-click events hand this object back to listeners.
					PaletteTemplateEntry entry = new PaletteTemplateEntry(
							provider.getText(obj), provider.getDesciption(obj),
							obj, provider.getSmallIcon(obj), provider
									.getLargeIcon(obj));
					l.add(entry);
					entry.setParent(parent);
					entry.setVisible(provider.isVisible(obj));
				}
			}
			return l;
		}
	}

	/**
	 * Keeps auto-collapse and layout in the plug-in preference store under the
	 * GraceSnippetsPreferenceConstants keys, whose defaults the initializer sets; other settings
	 * stay with the superclass.
	 */
	public static class SnippetsViewerPreferences extends DefaultPaletteViewerPreferences {
		
		public int getAutoCollapseSetting() {
			return SnippetsPlugin.getDefault().getPreferenceStore().getInt(GraceSnippetsPreferenceConstants.P_AUTO_COLLAPSE_SETTING);
		}

		public void setAutoCollapseSetting(int value) {
			SnippetsPlugin.getDefault().getPreferenceStore().setValue(GraceSnippetsPreferenceConstants.P_AUTO_COLLAPSE_SETTING, value);
		}

		public int getLayoutSetting() {
			return SnippetsPlugin.getDefault().getPreferenceStore().getInt(GraceSnippetsPreferenceConstants.P_LAYOUT_SETTING);
		}

		public void setLayoutSetting(int value) {
			SnippetsPlugin.getDefault().getPreferenceStore().setValue(GraceSnippetsPreferenceConstants.P_LAYOUT_SETTING, value);
		}

		public int[] getSupportedLayoutModes() {
			// Leaves out the icons-only layout, so only the list, columns and details layouts are
			// offered.
			int[] supported = new int[3];
			supported[0] = PaletteViewerPreferences.LAYOUT_LIST;
			supported[1] = PaletteViewerPreferences.LAYOUT_COLUMNS;
			supported[2] = PaletteViewerPreferences.LAYOUT_DETAILS;
			return supported;
		}
		
	}

	/**
	 * Attached to the viewer's control in createControls.
	 */
	protected DoubleClickMouseListener doubleClickMouseListener = new DoubleClickMouseListener();

	private IPaletteContentProvider provider = null;

	/**
	 * Created on the first add; the fire methods skip a null list.
	 */
	private ArrayList<ISelectionChangedListener> selectionChangeListeners;

	private PaletteTreeRoot fRoot = new PaletteTreeRoot();

	private HashSet<IDoubleClickListener> doubleClickListners = null;

	/**
	 * A set, so adding the same filter twice neither duplicates it nor triggers a second refresh.
	 * Filters run in the set's iteration order.
	 */
	private HashSet<ViewerFilter> filters = null;

	private PaletteViewer viewer;

	public void setContentProvider(IPaletteContentProvider provider) {
		this.provider = provider;
		// Each call registers a new listener on the provider, and any label change rebuilds the
		// palette through refresh.
		this.provider.addListener(new ILabelProviderListener() {
			public void labelProviderChanged(LabelProviderChangedEvent event) {
				refresh();
			}

		});
	}

	private void fireDoubleClick() {
		fireDoubleClick(getSelection());
	}

	/**
	 * Chains the filters, each narrowing the previous result; with no filters the array is
	 * returned unchanged.
	 */
	private Object[] applyFilters(Object parent, Object[] elements) {
		if (filters != null) {
			for (ViewerFilter f : filters) {
				elements = f.filter(this, parent, elements);
			}
		}
		return elements;
	}

	private void fireDoubleClick(ISelection sel) {
		if (doubleClickListners != null) {
			DoubleClickEvent event = new DoubleClickEvent(this, sel);
			Iterator<IDoubleClickListener> iter = doubleClickListners
					.iterator();
			while (iter.hasNext()) {
				iter.next().doubleClick(event);
			}
		}
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		if (selectionChangeListeners == null) {
			selectionChangeListeners = new ArrayList<ISelectionChangedListener>();
		}
		selectionChangeListeners.add(listener);
	}

	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		if (selectionChangeListeners != null) {
			selectionChangeListeners.remove(listener);
		}
	}

	private void fireSelectionChangeEvent(SelectionChangedEvent event) {
		if (selectionChangeListeners != null) {
			Iterator<ISelectionChangedListener> it = selectionChangeListeners
					.iterator();
			while (it.hasNext()) {
				it.next().selectionChanged(event);
			}
		}
	}

	/**
	 * Reports the entry's source element, matching what getSelection returns for a single
	 * selection.
	 */
	private void fireDoubleClick(PaletteTemplateEntry entry) {
		fireDoubleClick(new StructuredSelection(entry.getTemplate()));
	}

	public void setInput(Object target) {
		Object e = getInput();
		// The provider is told only when the input object is a different instance, but the palette
		// is rebuilt either way.
		if (e != target && provider != null) {
			provider.inputChanged(this, e, target);
		}
		fRoot.setInput(target);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		if (doubleClickListners == null) {
			doubleClickListners = new HashSet<IDoubleClickListener>();
		}
		doubleClickListners.add(listener);
	}

	public void removeDoubleClickListener(IDoubleClickListener listener) {
		if (doubleClickListners != null) {
			doubleClickListners.remove(listener);
		}
	}

	public void addDragSourceListener(TransferDragSourceListener listener) {
		if (viewer != null) {
			viewer.addDragSourceListener(listener);
		}
	}

	public void removeDragSourceListener(TransferDragSourceListener listener) {
		if (viewer != null) {
			viewer.removeDragSourceListener(listener);
		}
	}

	public void addFilter(ViewerFilter filter) {
		if (filters == null) {
			filters = new HashSet<ViewerFilter>();
		}
		// Refreshes only when the filter was not already present.
		if (filters.add(filter)) {
			refresh();
		}
	}

	public void removeFilter(ViewerFilter filter) {
		if (filters != null) {
			if (filters.remove(filter)) {
				refresh();
			}
		}
	}

	public void createControls(Composite parent) {
		viewer = new PaletteViewer();
		viewer.setPaletteViewerPreferences(new SnippetsViewerPreferences());
		viewer.enableVerticalScrollbar(true);
		viewer.createControl(parent);

		viewer.setKeyHandler(new PaletteViewerKeyHandler(viewer) {
			public boolean keyPressed(KeyEvent event) {
				// Ctrl+Enter acts as a double-click on the current selection, and the key still
				// goes to the default handler afterwards.
				if (event.keyCode == SWT.CR
						&& (event.stateMask & SWT.CTRL) > 0)
					fireDoubleClick();
				return super.keyPressed(event);
			}
		});

		DefaultEditDomain editDomain = new DefaultEditDomain(null);
		viewer.setEditDomain(editDomain);

		// The same root object is kept for the viewer's lifetime; setInput replaces its children
		// rather than the root.
		viewer.setPaletteRoot(fRoot);
		viewer.getControl().addMouseListener(doubleClickMouseListener);
		// Events are forwarded as the palette viewer produced them, carrying edit parts rather
		// than source elements; getSelection does that conversion.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fireSelectionChangeEvent(event);
			}
		});
	}

	/**
	 * Sets each drawer visible only if at least one descendant entry is visible, and sets each
	 * entry from the provider. Returns whether anything in the list is visible. An entry with a
	 * null template is left unchanged and does not count.
	 */
	private boolean refreshChildren(List children) {
		boolean childVisible = false;
		Iterator it = children.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			if (obj instanceof PaletteDrawer) {
				boolean visible = refreshChildren(((PaletteDrawer) obj)
						.getChildren());
				((PaletteDrawer) obj).setVisible(visible);
				childVisible |= visible;
			} else if (obj instanceof PaletteTemplateEntry) {
				Object template = ((PaletteTemplateEntry) obj).getTemplate();
				if (template != null) {
					boolean visible = provider.isVisible(template);
					((PaletteTemplateEntry) obj).setVisible(visible);
					childVisible |= visible;
				}

			}
		}
		return childVisible;
	}

	/**
	 * Does nothing until createControls has run and the viewer has a root. The tree is rebuilt
	 * through fRoot.setInput when the provider returns elements, and also when it returns null
	 * while the palette already has children. Only null elements together with no children leads
	 * to the visibility walk.
	 */
	public void refresh() {
		if (viewer != null) {
			PaletteRoot root = viewer.getPaletteRoot();
			if (root != null) {
				List children = root.getChildren();
				Object[] elements = provider.getElements(getInput());
				if (elements != null) {
					fRoot.setInput(getInput());
				} else if (children == null || children.size() <= 0) {
					refreshChildren(root.getChildren());
				} else {
					fRoot.setInput(getInput());
				}
			}
		}
	}

	public Control getControl() {
		return viewer.getControl();
	}

	public Object getInput() {
		return fRoot == null ? null : fRoot.getInput();
	}

	public ISelection getSelection() {
		// Converts the viewer's edit-part selection into source elements. With several items,
		// every selected template entry's element is collected and the others are dropped. An
		// empty selection is returned as it is, and a single template entry gives its element. A
		// single drawer or a non-structured selection gives null.
		ISelection s = viewer.getSelection();
		if (s != null && s instanceof StructuredSelection) {
			if (((StructuredSelection) s).size() > 1) {
				ArrayList<Object> l = new ArrayList<Object>(((StructuredSelection) s).size());
				Iterator<Object> it = ((StructuredSelection) s).iterator();
				while (it.hasNext()) {
					Object obj = it.next();
					if (obj instanceof EditPart)
						obj = ((EditPart) obj).getModel();
					if (obj instanceof PaletteTemplateEntry) {
						l.add(((PaletteTemplateEntry) obj).getTemplate());
					}
				}
				return new StructuredSelection(l);
			} else if (s.isEmpty())
				return s;

			Object obj = ((StructuredSelection) s).getFirstElement();
			if (obj instanceof EditPart)
				obj = ((EditPart) obj).getModel();
			if (obj instanceof PaletteTemplateEntry) {
				return new StructuredSelection(((PaletteTemplateEntry) obj)
						.getTemplate());
			}
		}
		return null;
	}

	public void setSelection(ISelection selection, boolean reveal) {
	}

	public MenuManager getContextMenu() {
		return viewer == null ? null : viewer.getContextMenu();
	}

	public void setContextMenu(MenuManager contextMenu) {
		if (viewer != null) {
			viewer.setContextMenu(contextMenu);
		}
	}

	public EditPart getFocusEditPart() {
		return viewer == null ? null : viewer.getFocusEditPart();
	}

	public PaletteViewer getViewer() {
		return viewer;
	}

	protected class DoubleClickMouseListener extends MouseAdapter {
		public void mouseDoubleClick(MouseEvent e) {
			// Only the first mouse button counts. The click position is resolved to an edit part,
			// and only template entries fire, so double-clicking a drawer header does nothing
			// here.
			if (e.button == 1) {
				EditPart part = viewer.findObjectAt(new Point(e.x, e.y));
				PaletteTemplateEntry entry = null;
				if (part != null && part.getModel() instanceof PaletteTemplateEntry) {
					entry = (PaletteTemplateEntry) part.getModel();
				}
				if (entry != null) {
					fireDoubleClick(entry);
				}
			}
		}
	}

}

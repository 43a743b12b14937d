// Stand-in for GEF's org.eclipse.gef.ui.palette.PaletteViewer (not served on Maven Central): shows a palette model as
// an SWT tree, drawers as expandable items holding their entries; only visible entries are shown, and the tree is
// rebuilt whenever the model announces a change. Selections are EditParts whose model is the palette entry.
package org.eclipse.gef.ui.palette;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.KeyHandler;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Unlike GEF's PaletteViewer, a graphical viewer of draw2d figures with one registered edit part
 * per entry, this stub fills an SWT Tree and rebuilds it whole on every model change. Its
 * EditParts are made anew on each request and answer only getModel.
 */
public class PaletteViewer implements ISelectionProvider {
    private PaletteRoot root;
    private PaletteViewerPreferences prefs = new DefaultPaletteViewerPreferences();
    private boolean verticalScrollbar;
    private Tree tree;
    private LocalResourceManager images;
    private KeyHandler keyHandler;
    private EditDomain editDomain;
    private MenuManager contextMenu;
    private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<>();
    private final List<TransferDragSourceListener> dragListeners = new ArrayList<>();
    private final List<TransferDragSourceListener> activeDragListeners = new ArrayList<>();
    private DragSource dragSource;
    private final List<PaletteEntry> observed = new ArrayList<>();
    private final PropertyChangeListener modelListener = event -> refreshTree();
    /** Expanded state of drawers by label; a drawer not yet seen is shown expanded. */
    private final Map<String, Boolean> expanded = new HashMap<>();

    public void setPaletteViewerPreferences(PaletteViewerPreferences prefs) {
        this.prefs = prefs;
    }

    public PaletteViewerPreferences getPaletteViewerPreferences() {
        return prefs;
    }

    public void enableVerticalScrollbar(boolean enable) {
        verticalScrollbar = enable;
    }

    public Control createControl(Composite parent) {
        tree = new Tree(parent, SWT.SINGLE | (verticalScrollbar ? SWT.V_SCROLL : 0));
        images = new LocalResourceManager(JFaceResources.getResources(), tree);
        tree.addListener(SWT.Selection, event -> fireSelectionChanged());
        tree.addListener(SWT.KeyDown, event -> {
            if (keyHandler != null)
                keyHandler.keyPressed(new KeyEvent(event));
        });
        tree.addListener(SWT.Expand, event -> drawerExpanded((TreeItem) event.item, true));
        tree.addListener(SWT.Collapse, event -> drawerExpanded((TreeItem) event.item, false));
        tree.addListener(SWT.MouseHover, event -> {
            TreeItem item = tree.getItem(new org.eclipse.swt.graphics.Point(event.x, event.y));
            tree.setToolTipText(item == null ? null : ((PaletteEntry) item.getData()).getDescription());
        });
        if (contextMenu != null)
            tree.setMenu(contextMenu.createContextMenu(tree));
        if (!dragListeners.isEmpty())
            createDragSource();
        refreshTree();
        return tree;
    }

    public Control getControl() {
        return tree;
    }

    public void setKeyHandler(KeyHandler handler) {
        keyHandler = handler;
    }

    public void setEditDomain(EditDomain domain) {
        editDomain = domain;
    }

    public void setPaletteRoot(PaletteRoot root) {
        this.root = root;
        refreshTree();
    }

    public PaletteRoot getPaletteRoot() {
        return root;
    }

    public MenuManager getContextMenu() {
        return contextMenu;
    }

    public void setContextMenu(MenuManager menu) {
        contextMenu = menu;
        if (tree != null && menu != null)
            tree.setMenu(menu.createContextMenu(tree));
    }

    /** Rebuilds the tree from the palette model, keeping expanded drawers and the selected entry. */
    void refreshTree() {
        for (PaletteEntry entry : observed)
            entry.removePropertyChangeListener(modelListener);
        observed.clear();
        if (root == null)
            return;
        observe(root);
        if (tree == null)
            return;
        PaletteEntry selected = tree.getSelectionCount() > 0 ? (PaletteEntry) tree.getSelection()[0].getData() : null;
        tree.setRedraw(false);
        tree.removeAll();
        TreeItem reselect = addItems(null, root, selected);
        if (reselect != null)
            tree.setSelection(reselect);
        tree.setRedraw(true);
        if (selected != null && reselect == null)
            fireSelectionChanged();
    }

    private void observe(PaletteEntry entry) {
        entry.addPropertyChangeListener(modelListener);
        observed.add(entry);
        if (entry instanceof PaletteContainer container)
            for (PaletteEntry child : container.getChildren())
                observe(child);
    }

    private TreeItem addItems(TreeItem parent, PaletteContainer container, PaletteEntry selected) {
        TreeItem reselect = null;
        for (PaletteEntry entry : container.getChildren()) {
            if (!entry.isVisible())
                continue;
            TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parent, SWT.NONE);
            item.setData(entry);
            String text = entry.getLabel() == null ? "" : entry.getLabel();
            // Layouts differ here only in Details adding the description to the text. In GEF,
            // Columns and Icons Only lay entries out as a grid, and Icons Only drops the labels.
            if (prefs.getLayoutSetting() == PaletteViewerPreferences.LAYOUT_DETAILS && entry.getDescription() != null
                    && !entry.getDescription().isEmpty())
                text += " - " + entry.getDescription();
            item.setText(text);
            // The small icon is always used here, while GEF shows the large icon where the
            // preferences ask for large icons in the current layout.
            if (entry.getSmallIcon() != null)
                item.setImage(images.create(entry.getSmallIcon()));
            if (sameEntry(entry, selected))
                reselect = item;
            if (entry instanceof PaletteContainer drawer) {
                TreeItem inner = addItems(item, drawer, selected);
                if (inner != null)
                    reselect = inner;
                item.setExpanded(expanded.getOrDefault(entry.getLabel(), Boolean.TRUE));
            }
        }
        return reselect;
    }

    /** The model may be rebuilt with new entries for the same templates or drawers. */
    private static boolean sameEntry(PaletteEntry a, PaletteEntry b) {
        if (a == b)
            return true;
        if (a instanceof PaletteTemplateEntry ta && b instanceof PaletteTemplateEntry tb)
            return ta.getTemplate() != null && ta.getTemplate() == tb.getTemplate();
        return a instanceof PaletteDrawer && b instanceof PaletteDrawer && a.getLabel() != null
                && a.getLabel().equals(b.getLabel());
    }

    /**
     * Open state is kept by drawer label here, so drawers with the same label share it; in GEF
     * each drawer's own figure holds it.
     */
    private void drawerExpanded(TreeItem item, boolean open) {
        expanded.put(((PaletteEntry) item.getData()).getLabel(), open);
        // Only COLLAPSE_ALWAYS closes sibling drawers here. GEF also closes drawers under
        // COLLAPSE_AS_NEEDED when space runs short, which this stub never does.
        if (open && prefs.getAutoCollapseSetting() == PaletteViewerPreferences.COLLAPSE_ALWAYS) {
            TreeItem[] siblings = item.getParentItem() == null ? tree.getItems() : item.getParentItem().getItems();
            for (TreeItem other : siblings) {
                if (other != item && other.getExpanded()) {
                    other.setExpanded(false);
                    expanded.put(((PaletteEntry) other.getData()).getLabel(), false);
                }
            }
        }
    }

    /**
     * Each call makes a new part, so two parts for one entry are never ==, unlike GEF, which
     * returns the one part registered for a model.
     */
    private EditPart part(PaletteEntry entry) {
        return () -> entry;
    }

    /** The selected entries' parts; with nothing selected, the part of the palette root. */
    public ISelection getSelection() {
        if (tree == null || tree.isDisposed() || tree.getSelectionCount() == 0)
            return root == null ? StructuredSelection.EMPTY : new StructuredSelection(part(root));
        List<EditPart> parts = new ArrayList<>();
        for (TreeItem item : tree.getSelection())
            parts.add(part((PaletteEntry) item.getData()));
        return new StructuredSelection(parts);
    }

    public void setSelection(ISelection selection) {
        if (tree == null || !(selection instanceof IStructuredSelection structured))
            return;
        List<TreeItem> items = new ArrayList<>();
        // Items are matched whether the selection holds parts or bare entries, unlike GEF's
        // viewer, which casts every element to EditPart.
        collect(tree.getItems(), structured.toList(), items);
        tree.setSelection(items.toArray(new TreeItem[0]));
    }

    private static void collect(TreeItem[] items, List<?> wanted, List<TreeItem> found) {
        for (TreeItem item : items) {
            for (Object o : wanted)
                if (item.getData() == (o instanceof EditPart part ? part.getModel() : o))
                    found.add(item);
            collect(item.getItems(), wanted, found);
        }
    }

    public EditPart getFocusEditPart() {
        if (tree != null && !tree.isDisposed() && tree.getSelectionCount() > 0)
            return part((PaletteEntry) tree.getSelection()[0].getData());
        return root == null ? null : part(root);
    }

    /** The part under a point of the control; the root's part where there is no entry. */
    public EditPart findObjectAt(Point point) {
        TreeItem item = tree.getItem(new org.eclipse.swt.graphics.Point(point.x, point.y));
        return item == null ? part(root) : part((PaletteEntry) item.getData());
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    private void fireSelectionChanged() {
        SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
        for (ISelectionChangedListener listener : selectionListeners)
            listener.selectionChanged(event);
    }

    public void addDragSourceListener(TransferDragSourceListener listener) {
        dragListeners.add(listener);
        if (tree != null && dragSource == null)
            createDragSource();
    }

    public void removeDragSourceListener(TransferDragSourceListener listener) {
        dragListeners.remove(listener);
    }

    /** The transfers are those of the listeners that offer one when the drag starts. */
    private void createDragSource() {
        dragSource = new DragSource(tree, DND.DROP_COPY | DND.DROP_MOVE);
        dragSource.setTransfer(new Transfer[0]);
        dragSource.addDragListener(new DragSourceListener() {
            public void dragStart(DragSourceEvent event) {
                activeDragListeners.clear();
                List<Transfer> transfers = new ArrayList<>();
                for (TransferDragSourceListener listener : dragListeners) {
                    if (listener.getTransfer() == null)
                        continue;
                    event.doit = true;
                    listener.dragStart(event);
                    if (event.doit) {
                        activeDragListeners.add(listener);
                        transfers.add(listener.getTransfer());
                    }
                }
                event.doit = !activeDragListeners.isEmpty();
                dragSource.setTransfer(transfers.toArray(new Transfer[0]));
            }

            public void dragSetData(DragSourceEvent event) {
                for (TransferDragSourceListener listener : activeDragListeners) {
                    if (listener.getTransfer().isSupportedType(event.dataType)) {
                        listener.dragSetData(event);
                        return;
                    }
                }
            }

            public void dragFinished(DragSourceEvent event) {
                for (TransferDragSourceListener listener : activeDragListeners)
                    listener.dragFinished(event);
                activeDragListeners.clear();
            }
        });
    }
}

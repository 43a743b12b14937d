/*
 * Shows snippet categories and items from a shared SnippetManager in a palette-style tree, and
 * inserts the selected item into the active editor through an ISnippetInserter. Insertion can be
 * started by the Insert action (view menu, toolbar, context menu), by double-click, or by dragging
 * the item as text. For each open editor that is an IConfigEditorContentProvider, an inner
 * listener loads and unloads module "<name>.snippets.xml" files as that editor's content changes,
 * then refreshes the tree. The Insert action is enabled only while a snippet item is selected and
 * at least one editor is open; selection changes and part open/close events re-check this. A
 * preference change reloads user templates and resets the tree's input.
 */
package com.ti.grace.ui.snippets.views;

import com.ti.grace.ui.snippets.SnippetsMessages;
import com.ti.grace.ui.snippets.SnippetsPlugin;
import com.ti.grace.ui.snippets.SnippetsPluginImageHelper;
import com.ti.grace.ui.snippets.core.DefaultSnippetInserter;
import com.ti.grace.ui.snippets.core.ISnippetCategory;
import com.ti.grace.ui.snippets.core.ISnippetInserter;
import com.ti.grace.ui.snippets.core.ISnippetItem;
import com.ti.grace.ui.snippets.core.ISnippetsEntry;
import com.ti.grace.ui.snippets.model.SnippetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.palette.PaletteTemplateEntry;
import org.eclipse.gef.ui.palette.PaletteContextMenuProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.TransferDragSourceListener;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentChangedEvent;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentChangedListener;
import org.eclipse.rtsc.xdctools.model.ui.editors.IConfigEditorContentProvider;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class SnippetsView extends ViewPart implements IPropertyChangeListener {

    /**
     * Holds every content listener attached to an editor, so that dispose() can detach each of
     * them from its editor.
     */
    private ArrayList<SnippetsEditorContentListener> editorChangedListeners = new ArrayList<SnippetsEditorContentListener>(3);
    private PartActivationListener fPartActionUpdateListener = null;
    protected ISnippetsEntry fSelectedEntry;
    protected ISelectionChangedListener fSelectionChangedListener = null;
    private PaletteTreeViewer viewer;
    protected Action insertAction = null;
    /**
     * Single model shared by the tree and by every editor content listener; each listener loads
     * and unloads repository files into this same manager.
     */
    private SnippetManager snippets = new SnippetManager();
    private ISnippetInserter snippetInserter = new DefaultSnippetInserter();
    protected Clipboard clipboard = null;

    public SnippetsView() {
        super();

        // Registers for preference changes; dispose() removes this registration.
        SnippetsPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
        this.editorChangedListeners = new ArrayList<SnippetsEditorContentListener>();
    }

    @Override
    public void createPartControl(Composite parent) {
        viewer = new PaletteTreeViewer();
        viewer.createControls(parent);
        // The content provider must be set before setInput, because the tree asks it for the
        // top-level categories of the manager.
        viewer.setContentProvider(new ViewContentProvider());
        viewer.setInput(snippets);

        viewer.addDragSourceListener(new DragSourceListener());
        viewer.addDoubleClickListener(new InsertMouseListener());

        // Retrieve and fill in the view menu
        fillLocalMenu(getViewSite().getActionBars().getMenuManager());
        // Retrieve and fill in the Toolbar action
        fillToolBar(getViewSite().getActionBars().getToolBarManager());

        // Starts disabled, since nothing is selected yet; the selection listener added below
        // enables it later.
        getInsertAction().setEnabled(false);

        if (viewer.getContextMenu() == null) {

            // Supplies a popup menu when the viewer has none, so the listener below always has a
            // menu to attach to.
            MenuManager menu = new MenuManager("#popup", this.getClass().getName());
            viewer.setContextMenu(menu);
        }

        viewer.getContextMenu().addMenuListener(new SnippetsContextMenuListener(viewer.getContextMenu()));
        // The menu is emptied before each showing, so SnippetsContextMenuListener rebuilds all of
        // its items every time it opens.
        viewer.getContextMenu().setRemoveAllWhenShown(true);

        // Attaches content listeners to config editors that are already open; the part listener
        // added next only sees editors opened after this point.
        for (IEditorReference editor : getViewSite().getPage().getEditorReferences()) {
            IEditorPart ed = editor.getEditor(false);

            if (ed instanceof IConfigEditorContentProvider)
                new SnippetsEditorContentListener((IConfigEditorContentProvider) ed);
        }

        // Add a part activation listener
        this.fPartActionUpdateListener = new PartActivationListener();
        getViewSite().getPage().addPartListener(this.fPartActionUpdateListener);

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            @Override
            public void selectionChanged(SelectionChangedEvent event) {

                // Re-reads the viewer's selection instead of using the event, so enablement
                // follows the same first-element rule as getSelectedEntry.
                updateActions(SnippetsView.this.getSelectedEntry());
            }
        });
    }

    private void fillContextMenu(IMenuManager viewContextMenu) {

        ISnippetsEntry selection = null;
        // Reads the entry from the edit part that has focus rather than from the viewer selection,
        // unwrapping a PaletteTemplateEntry to the template it carries.
        EditPart anEdit = viewer.getFocusEditPart();

        Object model = anEdit == null ? null : anEdit.getModel();
        if (model instanceof PaletteTemplateEntry)
            model = ((PaletteTemplateEntry) model).getTemplate();
        if (model instanceof ISnippetsEntry)
            selection = (ISnippetsEntry) model;

        // Insert and a separator are added only for a snippets entry while the action is enabled;
        // the palette's own items are appended afterwards by the base provider.
        if (selection != null && getInsertAction().isEnabled()) {
            viewContextMenu.add(getInsertAction());
            viewContextMenu.add(new Separator());
        }
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    /**
     * getter method to get access to the insert action
     *
     * @return insert action
     */
    public Action getInsertAction() {

        // Created lazily, so the view menu, toolbar and context menu all share one action instance
        // and one enabled state.
        if (this.insertAction == null)
            this.insertAction = new InsertAction();

        return this.insertAction;
    }

    /**
     * fill the view menu with corresponding menu items
     */
    protected void fillLocalMenu(IMenuManager manager) {

        manager.add(getInsertAction());
        manager.add(new Separator());
    }

    /**
     * fill the toolbar with corresponding toolbar items
     */
    protected void fillToolBar(IToolBarManager manager) {

        manager.add(getInsertAction());
    }

    /**
     * Returns the first selected element only if it is an ISnippetItem; with a category selected,
     * nothing selected, or no viewer yet, the result is null. With several elements selected, only
     * the first counts.
     */
    public ISnippetItem getSelectedEntry() {

        ISelection selection = viewer == null ? null : viewer.getSelection();
        if (selection != null && selection instanceof StructuredSelection) {
            Object element = ((StructuredSelection) selection).getFirstElement();
            if (element instanceof ISnippetItem)
                return (ISnippetItem) element;
        }

        return null;
    }

    public void setSelectedEntry(ISnippetsEntry entry) {

        // The identity check skips the action update when the same entry is set again.
        if (this.fSelectedEntry == entry)
            return;

        this.fSelectedEntry = entry;
        updateActions(entry);
    }

    protected void updateActions(ISnippetsEntry newSelectedEntry) {

        // A category is an ISnippetsEntry but not an ISnippetItem, so selecting one disables
        // Insert.
        boolean hasValidEntry = newSelectedEntry != null && newSelectedEntry instanceof ISnippetItem;

        // Also requires at least one editor reference on the page; for example, with an item
        // selected and no editors open, Insert stays disabled.
        getInsertAction().setEnabled(null != newSelectedEntry && hasValidEntry && getSite().getPage().getEditorReferences().length > 0);
    }

    public void insert() {

        // Uses the current selection; a null result (no item selected) makes insert(item) do
        // nothing.
        insert(getSelectedEntry());
    }

    public void insert(ISnippetItem item) {

        if (item != null) {
            // The inserter keeps the item it was given, so setItem must come before insert.
            snippetInserter.setItem(item);
            snippetInserter.insert(getSite().getPage().getActiveEditor());
        }
    }

    /**
     * Detaches the editor content listeners, disposes the clipboard and
     * removes the part listener.
     *
     * @see ViewPart#dispose()
     */
    @Override
    public void dispose() {

        // Detaches each listener from its editor; the list itself is not cleared here.
        for (SnippetsEditorContentListener scl : editorChangedListeners)
            scl.dispose();

        SnippetsPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
        super.dispose();

        if (clipboard != null)
            clipboard.dispose();

        if (this.fPartActionUpdateListener != null)
            getViewSite().getPage().removePartListener(this.fPartActionUpdateListener);
    }

    protected Clipboard getClipboard() {

        // Lazily creates the clipboard on the tree control's display, returning null if that
        // control is already disposed; dispose() releases it.
        if (clipboard == null && viewer != null && viewer.getControl() != null) {
            if (viewer.getControl().isDisposed()) {
                return null;
            }
            else {
                clipboard = new Clipboard(viewer.getControl().getDisplay());
            }
        }
        return clipboard;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {

        // Any preference change, whatever its property, reloads the user templates; resetting the
        // input makes the tree fetch the categories again.
        snippets.loadUserTemplates();
        if (null != viewer)
            viewer.setInput(snippets);
    }

    private final class DragSourceListener implements TransferDragSourceListener {

        @Override
        public void dragFinished(DragSourceEvent event) {}

        @Override
        public void dragSetData(DragSourceEvent event) {

            // The drag data comes from the same selection as getTransfer, so a drag with no
            // snippet item selected offers no transfer.
            if (snippetInserter != null)
                snippetInserter.dragSetData(event, getSelectedEntry());
        }

        @Override
        public void dragStart(DragSourceEvent event) {}

        @Override
        public Transfer getTransfer() {
            // With no snippet item selected there is no transfer type, so no text is offered for
            // dragging.
            return getSelectedEntry() == null ? null : TextTransfer.getInstance();
        }
    }

    /**
     * The insert action inserts the selected snippet item into the active editor
     */
    protected class InsertAction extends Action {

        /**
         * constructor of the insert action with image, hover image, etc.
         */
        public InsertAction() {

            super(SnippetsMessages.Insert___);
            // The enabled, hover and disabled states each load their own icon from a separate
            // folder.
            setImageDescriptor(SnippetsPluginImageHelper.getInstance().getImageDescriptor("icons/elcl16/insert.gif"));
            setHoverImageDescriptor(SnippetsPluginImageHelper.getInstance().getImageDescriptor("icons/clcl16/insert.gif"));
            setDisabledImageDescriptor(SnippetsPluginImageHelper.getInstance().getImageDescriptor("icons/dlcl16/insert.gif"));
            setToolTipText(getText());
            // Ctrl + Enter
            setAccelerator(262157);
        }

        /**
         * run() override method that "runs" an action
         */
        @Override
        public void run() {

            // Runs the base Action behaviour first, then inserts the selected item into the active
            // editor.
            super.run();
            insert();
        }
    }

    /**
     * implementation of a hidden feature if the InsertAction : a double click on a snippet element in the viewer will insert the snippet item
     * into the active editor think about this to be a hidden feature !
     */
    protected class InsertMouseListener implements IDoubleClickListener {

        /**
         * method that will be called in case of a doubleClick
         */
        @Override
        public void doubleClick(DoubleClickEvent e) {

            // Takes the selection from the event; a double-click on a category is ignored, since
            // only ISnippetItem elements are inserted.
            ISelection selection = e.getSelection();

            if (selection instanceof StructuredSelection) {
                Object snippetsEntry = ((StructuredSelection) selection).getFirstElement();
                if (snippetsEntry != null && snippetsEntry instanceof ISnippetItem) {
                    insert((ISnippetItem) snippetsEntry);
                }
            }
        }
    }

    /**
     * listener class PartActivationListener
     */
    private final class PartActivationListener implements IPartListener {

        /**
         * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
         */
        @Override
        public void partActivated(IWorkbenchPart part) {}

        /**
         * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
         */
        @Override
        public void partBroughtToTop(IWorkbenchPart part) {}

        /**
         * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
         */
        @Override
        public void partClosed(IWorkbenchPart part) {
            // Closing a part may drop the editor count to zero, so enablement is checked again.
            updateActions(getSelectedEntry());
        }

        /**
         * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
         */
        @Override
        public void partDeactivated(IWorkbenchPart part) {}

        /**
         * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
         */
        @Override
        public void partOpened(IWorkbenchPart part) {
            // Newly opened config editors get a content listener, matching the scan of
            // already-open editors in createPartControl.
            if (part instanceof IEditorPart) {

                IEditorPart ed = (IEditorPart) part;

                if (ed instanceof IConfigEditorContentProvider) {
                    new SnippetsEditorContentListener((IConfigEditorContentProvider) ed);
                }
            }
            // Opening any part re-checks enablement, because a new editor can turn Insert on for
            // an item that is already selected.
            updateActions(getSelectedEntry());
        }
    }

    protected class SnippetsContextMenuListener implements IMenuListener {

        protected PaletteContextMenuProvider baseProvider = null;
        protected IMenuManager manager = null;

        public SnippetsContextMenuListener(MenuManager provider) {
            manager = provider;
            // The base palette provider is built on the tree's underlying GEF viewer and adds the
            // palette's standard context-menu items.
            baseProvider = new PaletteContextMenuProvider(viewer.getViewer());
        }

        /* (non-Javadoc)
         * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager) */
        @Override
        public void menuAboutToShow(IMenuManager menu) {
            // Our items go first, so Insert appears above the palette entries.
            fillContextMenu(menu);
            baseProvider.buildContextMenu(menu);
        }
    }

    private class SnippetsEditorContentListener implements IConfigEditorContentChangedListener {

        private IConfigEditorContentProvider editor;
        /**
         * Repository files loaded after the last content event; each event compares against this
         * set to find which files are new and which are gone.
         */
        private HashSet<File> repositories = new HashSet<File>(0);

        public SnippetsEditorContentListener(IConfigEditorContentProvider editor) {
            // Registering in editorChangedListeners and with the editor is all the wiring needed;
            // callers do not keep the instance.
            this.editor = editor;

            editorChangedListeners.add(this);

            editor.addContentChangedListener(this);
        }

        @Override
        public void onContentChanged(IConfigEditorContentChangedEvent event) {

            HashSet<File> currentRepositories = new HashSet<File>();
            // Modules are visited from the highest index down to 0; with a count of 0 the loop
            // does not run, and every file from the previous event is unloaded below.
            int moduleIndex = event.getModuleCount();
            boolean contentChanged = false;

            while (moduleIndex-- > 0) {
                // The path is the module root, a slash, the module name and ".snippets.xml"; for
                // example, root "/r" and name "M" give "/r/M.snippets.xml".
                File snippetRepo = new File(event.getModuleRootDirectory(moduleIndex) + "/" + event.getModuleName(moduleIndex) + ".snippets.xml");

                // If it's already been loaded just skip it
                if (repositories.contains(snippetRepo)) {
                    // Removing known files from the previous set leaves it holding only the files
                    // that no module points to any more.
                    repositories.remove(snippetRepo);

                    // Otherwise, it's a new one
                } else {
                    // A new path is loaded into the manager and enabled only if the file exists on
                    // disk.
                    if (snippetRepo.exists()) {
                        snippets.loadTemplatesFromFile(snippetRepo);
                        snippets.enableRepository(true, snippetRepo);
                        contentChanged = true;
                    }
                }
                // The path is recorded as current whether or not it was loaded. Example: previous
                // {A, B}, modules now give A and C; A is kept, C is loaded if present, B is
                // unloaded, and the set becomes {A, C}.
                currentRepositories.add(snippetRepo);
            }

            // If there's anything still in repositories, then we have some to
            // unload
            for (File repo : repositories) {
                // contentChanged becomes true if any unload reports a change, so the tree
                // refreshes only when something was added or removed.
                contentChanged |= snippets.unloadTemplatesFromFile(repo);
            }

            if (viewer != null && contentChanged)
                viewer.refresh();

            // The new set replaces the old one only after the leftover files have been unloaded.
            repositories = currentRepositories;
        }

        public void onEditorClosed() {
            boolean contentChanged = false;

            // Unload everything
            for (File repo : repositories) {
                // Every file this editor loaded is unloaded; the refresh below runs only if some
                // unload reports a change.
                contentChanged |= snippets.unloadTemplatesFromFile(repo);
            }
            repositories.clear();

            // Unregister with the editor changed notifications
            editorChangedListeners.remove(this);

            if (viewer != null && contentChanged)
                viewer.refresh();
        }

        public void dispose() {
            editor.removeContentChangedListener(this);
        }
    }

    class ViewContentProvider implements PaletteTreeViewer.IPaletteContentProvider {

        @Override
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {}

        @Override
        public void dispose() {}

        @Override
        public Object[] getElements(Object parent) {

            // Top-level tree elements are the categories; a null collection from the manager
            // yields null elements.
            Collection<ISnippetCategory> categories = snippets.getCategories();
            if (categories != null)
                return categories.toArray(new Object[categories.size()]);
            else
                return null;
        }

        @Override
        public Image getImage(Object element) {

            ImageDescriptor id = getSmallIcon(element);
            // A new Image is created from the descriptor on each call; only snippet items have a
            // descriptor, so categories get no image.
            return id == null ? null : id.createImage();
        }

        @Override
        public String getText(Object element) {
            if (element instanceof ISnippetsEntry) {
                return ((ISnippetsEntry) element).getLabel();
            } else {
                // Elements that are not snippets entries are labelled by toString.
                return element.toString();
            }
        }

        @Override
        public void addListener(ILabelProviderListener listener) {}

        @Override
        public boolean isLabelProperty(Object element, String property) {
            return false;
        }

        @Override
        public void removeListener(ILabelProviderListener listener) {}

        @Override
        public Object[] getChildren(Object parentElement) {

            // Only categories have children, namely their snippet items, so items are leaves of
            // the tree.
            if (parentElement instanceof ISnippetCategory)
                return ((ISnippetCategory) parentElement).getSnippetItems();

            return null;
        }

        @Override
        public Object getParent(Object element) {

            // An item's parent is its category; categories have no parent here, so they sit at the
            // top level.
            if (element instanceof ISnippetItem)
                return ((ISnippetItem) element).getCategory();

            return null;
        }

        @Override
        public boolean hasChildren(Object element) {

            return element instanceof ISnippetCategory;
        }

        @Override
        public String getDesciption(Object element) {
            if (element instanceof ISnippetsEntry) {
                return ((ISnippetsEntry) element).getDescription();
            } else {
                return element.toString();
            }
        }

        @Override
        public ImageDescriptor getSmallIcon(Object element) {

            // Both icon sizes use the same 16-pixel image, and only items get one.
            if (element instanceof ISnippetItem)
                return SnippetsPluginImageHelper.getInstance().getImageDescriptor("icons/obj16/snippets.gif");

            return null;
        }

        @Override
        public ImageDescriptor getLargeIcon(Object element) {

            if (element instanceof ISnippetItem)
                return SnippetsPluginImageHelper.getInstance().getImageDescriptor("icons/obj16/snippets.gif");

            return null;
        }

        @Override
        public boolean isVisible(Object element) {

            // Categories and unknown elements are always shown; items follow their own visibility
            // flag.
            if (element instanceof ISnippetCategory) {
                return true;
            }
            else if (element instanceof ISnippetItem) {
                return ((ISnippetsEntry) element).isVisble();
            }
            return true;
        }
    }
}

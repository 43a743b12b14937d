package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.actions.IActionTargetProvider;
import org.eclipse.rtsc.xdctools.model.ui.actions.PopupMenuContributions;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectTreeViewer;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.ITabDataViewerOwner;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.TabDataViewer;
import org.eclipse.rtsc.xdctools.model.viewer.tabset.TabDataViewerFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * The "Properties" page of a configuration editor: the tree of the configuration's packages,
 * modules and instances and, beside it, the property table of the object selected in the tree.
 * Modules dropped on the tree are used.
 */
public class PackagePropertiesPage extends AbstractPropertiesPage
        implements ITabDataViewerOwner, ISelectionChangedListener, IPropertyChangeListener {

    public static final String ID = "org.eclipse.rtsc.xdctools.model.ui.editors.PackagePropertiesPage";

    private ModelObjectTreeViewer treeViewer;
    private TabDataViewer tabViewer;
    private ModelObject current;
    /** A folder's page: links to what the folder holds (shown only for a folder). */
    private FormText folderSummary;
    /** The id of the current object, which outlives the object when the model is rebuilt. */
    private String currentId;

    public PackagePropertiesPage() {
        super(ID, ModelResourceManager.getResourceString("Editors.ProgramConfigurationEditor.Properties"));
    }

    @Override
    protected ProgramConfigurationEditor getPceEditor() {
        return (ProgramConfigurationEditor) getEditor();
    }

    @Override
    protected ModelObject getCurrentModelObject() {
        return current;
    }

    @Override
    protected void createFormContent(IManagedForm managedForm) {
        ProgramConfigurationEditor pce = getPceEditor();
        initHeader();
        initBody();
        makeActions();
        updateToolBar();
        Composite body = managedForm.getForm().getBody();
        folderSummary = makeFormText(body, managedForm.getToolkit());
        folderSummary.addHyperlinkListener(this);
        showFolderSummary(null);
        SashForm sash = new SashForm(body, SWT.HORIZONTAL);
        GridData sashData = new GridData(GridData.FILL_BOTH);
        // the editor's width lays the page out, not the tree's and the table's columns (they scroll inside)
        sashData.widthHint = 0;
        sash.setLayoutData(sashData);
        managedForm.getToolkit().adapt(sash);
        treeViewer = new ModelObjectTreeViewer(sash, pce);
        treeViewer.setModelObjectFactory(pce.getModelObjectFactory());
        treeViewer.hookDropTarget();
        treeViewer.setInput(pce.getModel().getRoot());
        // the content provider releases the root it had (and its owner) on a new input
        treeViewer.setOwner(pce);
        treeViewer.addSelectionChangedListener(this);
        // the model objects' menu: use a module, stop using it, help
        final PopupMenuContributions popup = new PopupMenuContributions(pce);
        popup.setTargetProvider(new IActionTargetProvider() {
            public ModelObject[] getTargets() {
                return treeViewer.getSelectedObjects();
            }
        });
        MenuManager menu = new MenuManager();
        menu.setRemoveAllWhenShown(true);
        menu.addMenuListener(m -> popup.fillContextMenu(m));
        treeViewer.getControl().setMenu(menu.createContextMenu(treeViewer.getControl()));
        tabViewer = new TabDataViewerFactory(pce).create(sash, managedForm);
        tabViewer.setDropTarget(true);
        sash.setWeights(new int[] { 1, 2 });
        pce.getModel().addPropertyChangeListener(this);
        getSite().setSelectionProvider(treeViewer);
        if (current != null) {
            setSelection(current);
        }
    }

    /** The table and the address bar show the object selected in the tree. */
    public void selectionChanged(SelectionChangedEvent event) {
        Object o = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (o instanceof ModelObject && o != current) {
            current = (ModelObject) o;
            currentId = current.getId();
            showProperties();
        }
    }

    private void showProperties() {
        ProgramConfigurationEditor pce = getPceEditor();
        if (tabViewer == null || current == null || current.isDisposed()) {
            return;
        }
        boolean readOnly = pce.getConfigScriptFile() == null || !pce.getConfigScriptFile().isEditable(current);
        tabViewer.inputChanged(current, pce, readOnly);
        tabViewer.modelChanged(pce.getAnnotationModel());
        setAddressBarInput(current);
    }

    /** Selects an object (found by its id in the current tree) and shows its properties. */
    @Override
    public void setSelection(ModelObject selectedObject) {
        // an object of another view's selection may be gone by now (its tree rebuilt after an edit)
        if (selectedObject == null || selectedObject.isDisposed()) {
            return;
        }
        current = selectedObject;
        currentId = selectedObject.getId();
        if (folderSummary != null && !folderSummary.isDisposed()) {
            showFolderSummary(selectedObject instanceof FolderDisplayConnection
                    ? ((FolderDisplayConnection) selectedObject).getSummaryXml() : null);
            if (selectedObject instanceof FolderDisplayConnection) {
                setAddressBarInput(selectedObject);
                return;
            }
        }
        selectById();
    }

    private void selectById() {
        if (treeViewer != null && !treeViewer.getControl().isDisposed()) {
            ModelObject inTree = ModelObjectTreeViewer.find(treeViewer.getViewerRoot(), currentId);
            if (inTree != null) {
                current = inTree;
                treeViewer.setSelection(new StructuredSelection(inTree), true);
            }
            showProperties();
        }
    }

    /** Shows the folder's summary (form text with links) above the tree and table; null hides it. */
    private void showFolderSummary(String summaryXml) {
        Composite summaryParent = folderSummary.getParent();
        folderSummary.setText(summaryXml == null ? "" : "<form><p>" + summaryXml + "</p></form>", summaryXml != null, false);
        summaryParent.setVisible(summaryXml != null);
        ((GridData) summaryParent.getLayoutData()).exclude = summaryXml == null;
        summaryParent.getParent().layout(true, true);
    }

    /** A new model root (after a parse or validation) becomes the tree's input. */
    public void propertyChange(PropertyChangeEvent event) {
        if (!"root".equals(event.getProperty()) && !"VALIDATE_END".equals(event.getProperty())) {
            return;
        }
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (treeViewer == null || treeViewer.getControl().isDisposed()) {
                    return;
                }
                current = null;
                treeViewer.setInput(getPceEditor().getModel().getRoot());
                treeViewer.setOwner(getPceEditor());
                if (currentId != null) {
                    selectById();
                }
                if (getPceEditor().getAnnotationModel() != null) {
                    ModelObjectTreeViewer.highlightTreeNodes(getPceEditor().getAnnotationModel(), treeViewer);
                }
            }
        });
    }

    /** The address bar's content changed: it shows the current object again. */
    public void onChanged() {
        if (current != null && !current.isDisposed()) {
            setAddressBarInput(current);
        }
    }

    public TabDataViewer getTabDataViewer() {
        return tabViewer;
    }

    public ModelObjectTreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void clearViewer(boolean clearCurrent) {
        if (clearCurrent) {
            current = null;
        }
        if (tabViewer != null) {
            tabViewer.clearViewers();
        }
    }

    public void clear() {
        clearViewer(true);
    }

    @Override
    public void dispose() {
        ProgramConfigurationEditor pce = getPceEditor();
        if (pce != null && pce.getModel() != null) {
            pce.getModel().removePropertyChangeListener(this);
        }
        if (tabViewer != null) {
            tabViewer.dispose();
            tabViewer = null;
        }
        treeViewer = null;
        current = null;
        super.dispose();
    }
}

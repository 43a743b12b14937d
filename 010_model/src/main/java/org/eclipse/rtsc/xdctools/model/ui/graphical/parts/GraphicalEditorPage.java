/*
 * Shows part of a program configuration as a form page by hosting a GraphicalPropertiesViewer,
 * which draws a page book from an XML or GEP description file for the selected model object. The
 * static create method builds the viewer from a shared factory, loads its input and restores the
 * last page stored for that model name. Later, setSelection swaps the context and input when the
 * selection moves to another object. The viewer reports page and title changes back through
 * listener callbacks, which update navigation history, the stored page name and the address bar.
 * Context is shared by every method, and dispose sets it to null.
 */
package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import com.ti.ccstudio.grace.ui.parts.GraphicalPropertiesViewer;
import com.ti.ccstudio.grace.ui.widgets.ICustomPageFactory;
import com.ti.ccstudio.grace.ui.widgets.IWidgetFactory;
import com.ti.ccstudio.grace.ui.widgets.TabbedPageBook;

import java.io.File;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.elements.ConfigNode;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.editors.NavigationHistory;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelContext;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.ModelSelectionProvider;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.AddressBarWidget;
import org.eclipse.rtsc.xdctools.model.ui.graphical.widgets.TabularDataPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import xdc.services.spec.Node;
import xdc.services.spec.Pkg;

/**
 * An implementation of AbstractGraphicalPropertiesPage that hosts
 * the GraphicalPropertiesViewer for selected portions of the model
 */
public class GraphicalEditorPage extends AbstractGraphicalPropertiesPage
        implements NavigationHistory.INavigationHandler<PageReference>,
                   GraphicalPropertiesViewer.IPageChangeListener, GraphicalPropertiesViewer.ITitleChangeListener {
    /**
     * Id under which the popup menu is registered with the editor site in hookContextMenu.
     */
    public static final String ID = GraphicalEditorPage.class.getName();
    
    /**
     * Names the model object shown; setSelection replaces it, and dispose sets it to null, which
     * marks the page as disposed.
     */
    private ModelContext context;
    private GraphicalPropertiesViewer viewer;
    /**
     * Suffix that each AddressBarInput appends to its display name; onTitleChange sets it to " -
     * pageName" or "".
     */
    private String titleText;
    
    /**
     * Every page's viewer comes from this one static factory, shared by all instances of this
     * class.
     */
    static GraphicalPropertiesViewer.Factory pageCache = new GraphicalPropertiesViewer.Factory(0, 15);

    /**
     * constructor
     * @param context
     * @param name 
     * @param viewer
     */
    private GraphicalEditorPage(ModelContext context, String name, GraphicalPropertiesViewer viewer) {
        super(name, name);
        this.context = context;
        this.viewer = viewer;
        // Routes the viewer's page and title changes to onPageChange and onTitleChange on this
        // page.
        this.viewer.setPageChangeListener(this);
        this.viewer.setTitleChangeListener(this);
        
        // Any custom page the description names is built as a TabularDataPage.
        viewer.setCustomPageFactory(new ICustomPageFactory() {
             public IWidgetFactory createCustomPage(String name) {
                return new TabularDataPage(name);
             }
        });
        
        // A label change refreshes the address bar and the navigation action state first, and then
        // redraws the viewer.
        viewer.setLabelProviderListener(new ILabelProviderListener() {
            public void labelProviderChanged(LabelProviderChangedEvent event) {
               updateAddressBar();
               getPceEditor().getNavigationHistory().updateActionState();
               GraphicalEditorPage.this.viewer.refresh();
            }
        });
    }
    
    /**
     * 
     * @param context
     * @param name
     * @param instName - may be null
     * @param source
     * @return page
     */
    public static GraphicalEditorPage create(ModelContext context, String name, String instName, File source) {
        // The order matters: the input must be set before a stored page name can be selected, and
        // instName is applied last, so a non-empty instName switches to the "Instance" page over
        // the restored one.
        GraphicalPropertiesViewer viewer = pageCache.createViewer();
        viewer.setContextMenuListener(context);
        viewer.setInput(source, context);
        String pageName = context.getEditor().retrieveActivePageName(context.getCurrentName());
        if (pageName != null && pageName.length() > 0) {
            viewer.setCurrentPageByName(pageName);
        }
        GraphicalEditorPage page =
            new GraphicalEditorPage(context, name == null? viewer.getName() : name, viewer);
        page.setActiveInstanceByName(instName);
        return page;
    }
 
    /**
     * helper to create this page form content
     */
    @Override
    protected void createFormContent(IManagedForm managedForm)
    {
        // Header, title image, actions and toolbar are set up before the widgets are created; the
        // site's selection provider then reports the context's "this" object.
        initHeader();
        ScrolledForm form = managedForm.getForm();
        setTitlesImage(
                ModelResourceManager.getPluginImageRegistry()
                        .get("image.xgconf_comp"));

        makeActions();
        updateToolBar();
        createWidgets(form);
        getSite().setSelectionProvider(new ModelSelectionProvider(context, "this"));
        // Hooking the menu is deferred to a later UI event, so hookContextMenu checks whether the
        // form was disposed in the meantime.
        form.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				hookContextMenu();
			}
		});
        if (context != null) {
            updateAddressBar();
        }
    }
    
    protected void hookContextMenu() {
		Control control = getManagedForm().getForm();
        if (!control.isDisposed()) {
            MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
            // The menu is emptied each time it opens and refilled by the viewer, so its entries
            // follow the current state.
            menuMgr.setRemoveAllWhenShown(true);
            menuMgr.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(IMenuManager manager) {
                	viewer.fillContextMenu(manager);
                }
            });
            control.setMenu(menuMgr.createContextMenu(control));
            IEditorSite editorSite = getEditorSite();
            // When the page has no editor site of its own, it uses the owning editor's site.
            if (editorSite == null) {
            	editorSite = getEditor().getEditorSite();
            }
            ISelectionProvider selectionProvider = editorSite.getSelectionProvider();
			// Registering under ID lets others add to the menu; the false argument leaves the
			// editor input out of the menu's context.
			editorSite.registerContextMenu(ID, menuMgr, selectionProvider, false);
        }
	}

	protected void createWidgets(ScrolledForm form) {
        Composite body = getManagedForm().getForm().getBody();
        initBody();
        viewer.setManagedForm(getManagedForm());
        // The viewer needs the managed form before it creates its widgets in the form body, and
        // the form is reflowed afterwards.
        viewer.createWidgets(body);
        form.reflow(false);
     }
    
    @Override
	public void setFocus() {
    	viewer.setFocus();
    }

    @Override
    protected ModelObject getCurrentModelObject() {
        // Looks up the current model object by the context's current name.
        return context.get(context.getCurrentName());
    }
    
    @Override
    public void dispose() 
    {
    	// After the first call, context is null, so a second dispose does nothing.
    	if (context != null) {	// don't dispose twice
    		getSite().setSelectionProvider(null);
    		super.dispose();
    		context = null;
    		viewer.dispose();
    	}
    }
    
    
    @Override
    protected ProgramConfigurationEditor getPceEditor()
    {
        return context.getEditor();
    }
    
    @Override
    public boolean isStale() {
        return viewer.isStale();
    }

    /**
     * @param ref
     * @return true if given page to navigate to can be handled 
     */
    @Override
    public boolean canNavigate(PageReference ref) {
        // Only a reference with a page name for this same model is checked against the page book.
        // When the page is active the page must also be visible; otherwise it only has to exist.
        // Any other reference returns true.
        String pageName = ref.getPageName();
        if (pageName != null && pageName.length() > 0 &&
            ref.getModelGuid().compareTo(context.getCurrentName()) == 0) {
            TabbedPageBook pageBook = viewer.getPageBook();
            // With no page book, page stays null and the method returns false.
            Object page = pageBook == null? null : pageBook.findPageByName(pageName);
            if (isActive() && page != null) {
                return pageBook.isPageVisible(page);
            }
            return page != null;
        }
     	
		return true;
    }

    /**
     * @param newState
     */
    @Override
    public void onNavigate(PageReference newState) {
        // A missing, empty or unknown page name leaves the current page shown, but the actions are
        // updated anyway.
        Object/*IGenericPage*/ newPage = null;
        String newName = newState.getPageName();
        if (newName != null && newName.length() > 0) {
            newPage = viewer.getPageBook().findPageByName(newName);
        }
        if (newPage != null) {
            viewer.getPageBook().showPage(newPage);
        }
        updateActions();
    }

    @Override
    public PageReference getNavigationMemento() {
        // The memento holds the current model name and the name of the page now shown.
        return new PageReference(context.getCurrentName(), viewer.getCurrentPageByName()); 
    }

    /*
     * @see org.eclipse.rtsc.xdctools.model.ui.graphical.parts.AbstractGraphicalPropertiesPage#setActive(boolean)
     */
    @Override
    public void setActive(boolean active) 
    {
        super.setActive(active);
        
        // Passes isActive() rather than the argument, so the viewer gets the state as the
        // superclass recorded it.
        viewer.setActive(isActive());
    }
    /**
     * Invoked by the viewer upon page title change
     * @param newName
     * @param pageName
     */
    public void onTitleChange(String newName, String pageName) {
        // For example, newName "Clock" with pageName "Basic" gives " - Basic". An empty pageName,
        // or one equal to "Clock", gives "".
        if (pageName != null && pageName.length() > 0 &&
            pageName.compareTo(newName) != 0) {
            titleText = " - " + pageName;
            String editorName = newName + titleText;
        }
        else {
            titleText = "";
        }
        setTitleText(titleText);
        updateAddressBar();
    }

    /**
     * Invoked by the viewer when its page changes
     */
	public void onPageChange() {
		// Records history, then stores the new page name under the model name, where create and
		// setSelection later find it.
		getPceEditor().getNavigationHistory().addToHistory(this);
	    getPceEditor().storeActivePageName(context.getCurrentName(), viewer.getCurrentPageByName());
	    updateAddressBar();
	}


	public GraphicalPropertiesViewer getViewer() {
		return viewer;
	}

	public void setActiveInstanceByName(String instName) {
        // A null or empty name changes nothing; otherwise the instance is made active and the
        // "Instance" page is shown.
        if (instName != null && instName.length() > 0) {
            context.setActiveInstanceByName(instName);
        	viewer.setCurrentPageByName("Instance");
        }
    }
    
    @Override
    protected void processAddressBarSelection(Object selection) {
        // Picking the viewer entry sets it as the address bar input again, picking a visible page
        // shows that page, and anything else goes to the superclass.
        if (selection instanceof AddressBarInput) {
            Object item = ((AddressBarInput)selection).item;
            if (item == viewer) {
                super.setAddressBarInput((AddressBarWidget.IAddressBarContribution)selection);
            }
            else if (viewer.getPageBook().getVisiblePages().contains(item)) {
                viewer.getPageBook().showPage(item);
            }
            else {
                super.processAddressBarSelection(selection);
            }
        }
        else {
            super.processAddressBarSelection(selection);
        }
    }
    
    protected void updateAddressBar() {
        // The address bar gets one entry for the viewer, with no children.
        AddressBarInput pageSet = new AddressBarInput(viewer, null);
        setAddressBarInput(getCurrentModelObject(), pageSet);
    }

    @Override
    public void onChanged() {
        updateAddressBar();
    }

    /**
     * Returns null when there is no property object or no package is found. Otherwise it looks in
     * the package base directory for the spec name plus ".xml", then ".gep"; instances add
     * "_inst", for example "Timer_inst.xml" and then "Timer_inst.gep". An instance with no file
     * moves to its parent and the search repeats, ending once a file is found or obj is not an
     * instance.
     */
    private static File getXMLPageFor(ModelObject obj, ProgramConfigurationEditor editor) {
		ModelObject propertyObj = editor.getPropertyObject(obj);
    	if (propertyObj == null) {
    		return null;
    	}
    	File source = null;
    	Pkg modelPkg = null;
    	Node specObj = propertyObj.getSpecObj();
    	if (specObj != null) {
    		String modelName = specObj.getPkgName();
    		modelPkg = specObj.getSession().findPkg(modelName);
    	}
    	if (modelPkg != null) {
    		do {
    			String modelPkgPath = modelPkg.getBaseDir();
    			String modelFileName = specObj.getName();
    			if (obj.isInstance()) {
    				modelFileName += "_inst";
    			}
    			source = new File(modelPkgPath, modelFileName + ".xml");
    			if (!source.exists()) {
    				source = new File(modelPkgPath, modelFileName + ".gep");
    				if (!source.exists()) {
    					source = null;
    				}
    			}
    			if (source != null || !obj.isInstance()) {
    				break;
    			}
				obj = obj.getParent();
				editor.getPropertyObject(obj);
    		} while (true);
    	}
    	return source;
    }
    
    
    @Override
    public void setSelection(ModelObject obj)
    {
		// When no description file is found, the context and viewer are left as they were.
		File source = getXMLPageFor(obj, getPceEditor());
		if (source != null) {
			String instName = null;
			if (obj.isInstance()) {
				 ConfigNode cfgNode = obj.getConfigNode();
				 if (cfgNode != null) {
					 instName = cfgNode.getDisplayName();
					 // Falls back to the object's own display name when the config node has none.
					 if (instName == null) {
							instName = obj.getDisplayName();
						}
					}
				   // A file without the "_inst" suffix is a module-level description, so the
				   // context moves to the parent module.
				   if (!source.getPath().endsWith("_inst.xml") && !source.getPath().endsWith("_inst.gep")) {
					 obj = obj.getParent(); // 1st level property, not Module%_inst, back to Module context
				   }
			}
		 	// The context and viewer input are rebuilt only when the qualified name differs, and
		 	// the stored page for the new name is restored.
		 	if (context.getCurrentName().compareTo(obj.getQualName()) != 0) {
		 		context = new ModelContext(getPceEditor(), obj.getQualName());
		 		viewer.setInput(source, context);
		        String pageName = context.getEditor().retrieveActivePageName(context.getCurrentName());
		        if (pageName != null && pageName.length() > 0) {
		            viewer.setCurrentPageByName(pageName);
		        }
		 	}
		 	setActiveInstanceByName(instName);
		 }
	    // Navigation history and the toolbar are updated only while this page is active.
	    if (isActive()) {
	        getPceEditor().getNavigationHistory().addToHistory(this);
	        updateToolBar();
	    }
	}

    /**
     * One entry in the address bar; it wraps a viewer or page item, with optional child entries
     * and a parent link.
     */
    private class AddressBarInput implements AddressBarWidget.IAddressBarContribution {
        private AddressBarInput[] children;
        private AddressBarWidget.IAddressBarContribution parent;
        private Object item;
        
        private AddressBarInput(Object item, List<Object> children)
        {
            this.item = item;
            // A null or empty list leaves children null, so getChildren returns null and
            // childCount returns 0.
            if (children != null && children.size() > 0) {
                this.children = new AddressBarInput[children.size()];
                int i = 0;
                for (Object child: children) {
                    this.children[i] = new AddressBarInput(child, null);
                    // Each child entry is made with no children of its own, and its parent is set
                    // to this entry.
                    this.children[i++].parent = this;
                }
            }
        }
        public void setParent(AddressBarWidget.IAddressBarContribution parent)
        {
            this.parent = parent;
        }
        public AddressBarWidget.IAddressBarContribution[] getChildren() {
            return children;
        }
        public int childCount() {
            return children == null? 0 : children.length;
        }
        public AddressBarWidget.IAddressBarContribution getParent() {
            return parent;
        }
        public String getModuleName() {
            // Asks the parent for the module name; an entry without a parent returns null.
            return parent == null? null : parent.getModuleName();
        }
        public String getDisplayName() {
            // An entry without a parent uses getId(), a child uses its parent's display name, and
            // both add titleText, such as " - Basic".
            return (parent == null ? getId() : parent.getDisplayName())
                    + titleText;
        }
        public String getTooltip() {
            // The tooltip comes from the viewer's shared static tooltip provider for the wrapped
            // item.
            return GraphicalPropertiesViewer.getPageTooltipProvider().getText(item);
        }
        public String toString() {
            return item.toString();
        }
    }

}

/*
 * Page-book view that shows an AvailableModulesPage for each ProgramConfigurationEditor whose
 * model is loaded, and a message page for any other part. The workbench calls doCreatePage per
 * part and shows the page returned, or the default page when it gets null. The public accessors
 * forward to the current page and return null while the message page is shown.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.rtsc.xdctools.model.ModelResourceManager;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewerContentProvider;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class PackageView extends PageBookView implements IPropertyChangeListener {
    
    //Abstract class implementation
    
    /**
     * Create the default view page.  This is the page that is displayed when
     * there is no active editor or when the active editor is not relevant.
     * 
     * @see {@link MessagePage}
     * @see {@link #isImportant(IWorkbenchPart)}
     */
    protected IPage createDefaultPage(PageBook book) {
	// Shared fallback page whose only content is a resource-string message.
	MessagePage page = new MessagePage();
	page.setMessage(ModelResourceManager.getResourceString("Cfg.AvailablePackages.NoContent")); //$NON-NLS-1$
	initPage(page);
	page.createControl(book);
	return page;
    }
    
    
    /**
     * If there is an active program configuration editor, display a {@link AvailableModulesPage} associated with the program configuration model.
     */
    protected PageRec doCreatePage(IWorkbenchPart part) {
    
        // Returning null makes the view show the default message page for this part.
        if (!(part instanceof ProgramConfigurationEditor)) return null;
        
	// An editor with no model yet gets no page of its own.
	if (((ProgramConfigurationEditor)part).getModel()==null) return null;
        
        ProgramConfigurationEditor pce = (ProgramConfigurationEditor)part;
        AvailableModulesPage page = new AvailableModulesPage(getSite());
        initPage(page);
	// The owner is set before createControl, so the page knows its editor when it builds its
	// controls.
	page.setOwner(pce);
        page.createControl(getPageBook());
        
        return new PageRec(part, page);
    }

    
    /**
     * Dispose the page and its page record.
     */
    protected void doDestroyPage(IWorkbenchPart part, PageRec pageRecord) {
        ((AvailableModulesPage)pageRecord.page).dispose();
        // The page is disposed through its concrete type before the record itself is released.
        pageRecord.dispose();
    }
    
    
    /**
     * Returns the active editor as this view's bootstrap part.
     * 
     * @see IWorkbenchPage#getActiveEditor()
     */
    protected IWorkbenchPart getBootstrapPart() {
        // When the site has no page there is no bootstrap part, and the view starts on the default
        // page.
        IWorkbenchPage page = getSite().getPage();
        if (page != null)
            return page.getActiveEditor();
        return null;
    }
    
    /**
     * The <code>PackageView</code> implementation of this method 
     * returns <code>true</code> if the part is a {@link ProgramConfigurationEditor}.  
     */
    protected boolean isImportant(IWorkbenchPart part) {
        return (part instanceof ProgramConfigurationEditor);
    }
    
    /**
     * Property change events are accepted but ignored.
     */
    public void propertyChange(PropertyChangeEvent event) {
    }
    
    /*
     * Public methods, delegated to the current AvailableModulesPage.
     */
    
    public IModelObjectTreeViewerAdapter getTreeViewer() {
	// The current page may be the default MessagePage, hence the type check before the cast.
	IPage page = getCurrentPage();
	if (!(page instanceof AvailableModulesPage))  return null;
	return ((AvailableModulesPage)page).getTreeViewer();
    }
	
    public ModelObjectViewerContentProvider setVcpClass(String vcpClassName) {
	IPage page = getCurrentPage();
	if (!(page instanceof AvailableModulesPage))  return null;
	return ((AvailableModulesPage)page).setVcpClass(vcpClassName);
    }
    
    public String getVcpClassName(){
	IPage page = getCurrentPage();
	if (!(page instanceof AvailableModulesPage))  return null;
	return ((AvailableModulesPage)page).getVcpClassName();
    }

    /**
     * Bringing an editor to the top counts as activating it, so the view switches to that editor's
     * page.
     */
    public void partBroughtToTop(IWorkbenchPart part) {
        partActivated(part);
    }

}

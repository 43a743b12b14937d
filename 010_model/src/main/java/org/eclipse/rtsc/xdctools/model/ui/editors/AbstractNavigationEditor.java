package org.eclipse.rtsc.xdctools.model.ui.editors;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;

/**
 * Base FormEditor class containing formalized methods for navigation
 */
public abstract class AbstractNavigationEditor extends FormEditor implements NavigationHistory.INavigationHandler<PageReference> , ISelectionListener {

    private NavigationHistory<PageReference> gepPageHistorybuffer;
    /** Guard member to prevent re-entry into selectionChanged. */
    private boolean                            handlingSelectionChanged = false;

    /** Guard member to suppress setFocus if necessary. */
    private boolean                      suppressGetFocus = false;
    
    /**
     * Navigation support to the document outline via selection
     * 
     * @param guid
     *            the target node guid
     */
    protected abstract void navigateToSelection ( final String guid );


    /**
     * Interrogation to determine navigation support to the document outline via
     * selection
     * 
     * @param guid
     *            the target node guid
     */
    protected abstract boolean canNavigateToSelection ( final String guid );
    
    /**
     * Base class constructor
     */
    public AbstractNavigationEditor () {
        gepPageHistorybuffer = new NavigationHistory<>( this);
    }

    public NavigationHistory<PageReference> getNavigationHistory () {
        return gepPageHistorybuffer;
    }
    
    
    /**
     * OnSelectionChanged triggers when selection changes in any workbench
     * part. Note that this base class implementation is guarded against
     * re-entrant calls.
     */
    protected abstract void onSelectionChanged( final IWorkbenchPart part, final ISelection selection );
    
    /**
     * Implement selection changed event in the context of the multi-paged
     * FormEditor.
     */
    @Override
    public void selectionChanged ( final IWorkbenchPart part, final ISelection selection ) {
        /*
         * ignore notifications from this editor and do not process nested
         * events
         */
        if ( part == this || handlingSelectionChanged  ) {
            return;
        }

        handlingSelectionChanged = true;
        gepPageHistorybuffer.startGroupOperation();
        try {
            // Let the subclass handle the selection.
            onSelectionChanged( part, selection );
        } finally {
            gepPageHistorybuffer.endGroupOperation();
            handlingSelectionChanged = false;
        }
    }


    @Override
    public void onNavigate ( final PageReference key ) {
        navigateToSelection( key.getModelGuid() );
        final IFormPage formPage = getActivePageInstance();

        if ( formPage instanceof NavigationHistory.INavigationHandler ) {
            final NavigationHistory.INavigationHandler<PageReference> navigationable = (NavigationHistory.INavigationHandler<PageReference>) formPage;
            if ( navigationable.canNavigate( key ) ) {
                navigationable.onNavigate( key );
                return;
            }
        }

        if ( key.getPageName() != null && key.getPageName().length() > 0 ) {
            // find index...
            int i = getPageCount();
            while ( i-- > 0 ) {
                final String sEquals = key.getPageName();
                final String sCompare = getPageText( i );
                if ( sEquals.compareTo( sCompare ) == 0 ){
                    setActivePage( i );
                    return;
                }
            }
        }
    }


    @Override
    public boolean canNavigate ( final PageReference o ) {
        return canNavigateToSelection( o.getModelGuid() );
    }


    @Override
    protected void pageChange ( final int newPageIndex ) {
        // do not grab focus when this editor is not the active part
        suppressGetFocus = getSite().getPage().getActivePart() != this;
        super.pageChange( newPageIndex );
        suppressGetFocus = false;

        final IFormPage active = getActivePageInstance();
        if ( active instanceof NavigationHistory.INavigable<?> ) {
            final NavigationHistory.INavigable<PageReference> navigationPage = (NavigationHistory.INavigable<PageReference>) active;
            gepPageHistorybuffer.addToHistory( navigationPage );
        }
    }


    /**
     * Touches the key binding service of the active page before giving
     * focus; skipped while a page change happens in an inactive editor.
     * 
     * @see org.eclipse.ui.part.MultiPageEditorPart#setFocus()
     */
    @Override
    public void setFocus () {
        if ( suppressGetFocus ) {
            return;
        }
        final IFormPage active = getActivePageInstance();
        if ( active != null ) {
            final IWorkbenchPartSite site = active.getSite();
            if ( site != null ) {
                site.getKeyBindingService();
            }
        }
        super.setFocus();
    }
    
    
}

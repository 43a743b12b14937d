package org.eclipse.rtsc.xdctools.model.ui.graphical.parts;

import com.ti.ccstudio.grace.ui.parts.GraphicalPropertiesViewer;

import org.eclipse.rtsc.xdctools.model.ui.editors.AbstractPropertiesPage;
import org.eclipse.rtsc.xdctools.model.ui.editors.NavigationHistory;
import org.eclipse.rtsc.xdctools.model.ui.graphical.adapters.PageReference;

/**
 * Base of the module pages drawn from a package's page description (graphical or HTML): each tells the navigation
 * history where it is and which module is its home.
 */
public abstract class AbstractGraphicalPropertiesPage extends AbstractPropertiesPage
        implements NavigationHistory.INavigable<PageReference> {

    public AbstractGraphicalPropertiesPage(String id, String title) {
        super(id, title);
    }

    public abstract PageReference getNavigationMemento();

    /** The home module of the product the page's module belongs to, or null. */
    public String getHomeModule() {
        return homeModuleName;
    }

    /**
     * The editor adds these pages as form pages, not as nested editors: they share the editor's site (the editor
     * initialises them with it), where the page publishes its selection.
     */
    @Override
    public boolean isEditor() {
        return false;
    }

    protected boolean isDeveloperToolsEnabled() {
        return GraphicalPropertiesViewer.isDevToolsEnabled();
    }
}

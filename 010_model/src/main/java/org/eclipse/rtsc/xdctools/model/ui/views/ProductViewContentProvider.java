/*
 * Provides the Product View tree: it makes an unnamed hidden root and lets a ProductViewJob fill
 * it from the model and preferences. It creates no repository groups, filter or comparator.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.ui.jobs.ProductViewJob;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewerContentProvider;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

/**
 *  ContentProvider that provides the elements appearing in the Product View tree
 *  viewer.
 */
class ProductViewContentProvider extends ModelObjectViewerContentProvider {
    private ModelPreferencesDelegate prefs;
    /**
     * The same adapter given to the superclass, kept so it can be handed to the job.
     */
    private IModelObjectTreeViewerAdapter adapter;
    private Model model;
    
    public ProductViewContentProvider(ModelPreferencesDelegate prefs, Model model, IModelObjectTreeViewerAdapter viewerAdapter) {
        super(viewerAdapter);
        this.prefs = prefs;
        this.model = model;
        this.adapter= viewerAdapter;
        }

    /**
     * Creates the invisible root and lets a ProductViewJob populate it.
     */
    @Override
    public void initialize() {
        XDCLogger.Entering(this.getClass().getSimpleName(), "initialize"); //$NON-NLS-1$
        // A new root each call, so calling initialize again replaces the earlier tree instead of
        // adding to it.
        ModelObjectRoot root = getTreeViewer().getModelObjectFactory().createRoot(""); //$NON-NLS-1$
        invisibleRoot = root;

        ProductViewJob pvJob = new ProductViewJob(prefs, model, adapter, root);
        pvJob.initialize();

        XDCLogger.Exiting(this.getClass().getSimpleName(), "initialize"); //$NON-NLS-1$
        }
}

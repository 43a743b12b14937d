/*
 * Builds a tree whose hidden root holds products plus two group nodes, "All Repositories" and
 * "Other Products". A ProductViewJob adds the products, and a RepositoryViewJob fills one of the
 * two groups, chosen by showAllRepos. showRepositories and hideRepositories move repositories
 * between the groups. Both depend on initialize having created the group roots first. A filter
 * hides a group that is empty, or whose only child is the temp config directory. A comparator
 * sorts the groups after all other nodes.
 */
package org.eclipse.rtsc.xdctools.model.ui.views;

import java.io.File;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.ui.jobs.ProductViewJob;
import org.eclipse.rtsc.xdctools.model.ui.jobs.RepositoryViewJob;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.model.viewer.ModelObjectViewerContentProvider;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

public class CombinedViewContentProvider extends ModelObjectViewerContentProvider {

    private ModelPreferencesDelegate prefs;
    /**
     * Read only by initialize, so changing it later has no effect until initialize runs again.
     */
    private boolean showAllRepos = false;
    private IModelObjectTreeViewerAdapter viewerAdapter;
    /**
     * Both group roots stay null until initialize creates them, and each call replaces them with
     * new objects.
     */
    private ModelObjectRoot repositoriesRoot;
    private ModelObjectRoot otherProductsRoot;
    private Model model;

    public CombinedViewContentProvider(ModelPreferencesDelegate prefs, Model model,
            IModelObjectTreeViewerAdapter viewerAdapter) {
        super(viewerAdapter);
        this.prefs = prefs;
        this.model = model;
        this.viewerAdapter = viewerAdapter;
    }

    /**
     * Clears repositories from the Other Products group (flag true), then fills the All
     * Repositories group (flag false), so they show under only one group at a time.
     */
    public void showRepositories() {
        RepositoryViewJob rvJob1 = new RepositoryViewJob(prefs, model, viewerAdapter, otherProductsRoot, true);
        rvJob1.removeRepositories();
        RepositoryViewJob rvJob2 = new RepositoryViewJob(prefs, model, viewerAdapter, repositoriesRoot, false);
        rvJob2.initialize();
    }

    /**
     * Mirror of showRepositories: empties the All Repositories group first, then refills the Other
     * Products group.
     */
    public void hideRepositories() {
        RepositoryViewJob rvJob2 = new RepositoryViewJob(prefs, model, viewerAdapter, repositoriesRoot, false);
        rvJob2.removeRepositories();
        RepositoryViewJob rvJob1 = new RepositoryViewJob(prefs, model, viewerAdapter, otherProductsRoot, true);
        rvJob1.initialize();
    }

    /**
     * Only records the choice and does not rebuild the tree.
     */
    public void setShowAllRepos(boolean showAll) {
        showAllRepos = showAll;
    }

    @Override
    public void initialize() {
        XDCLogger.Entering(this.getClass().getSimpleName(), "initialize"); //$NON-NLS-1$
        // A fresh hidden root each call means a repeated initialize discards the earlier tree
        // objects rather than merging into them.
        invisibleRoot = getTreeViewer().getModelObjectFactory().createRoot(""); //$NON-NLS-1$

        repositoriesRoot = getTreeViewer().getModelObjectFactory().createRoot("All Repositories"); //$NON-NLS-1$
        repositoriesRoot.setImageKey("image.repository_open"); //$NON-NLS-1$
        invisibleRoot.addChild(repositoriesRoot);

        otherProductsRoot = getTreeViewer().getModelObjectFactory().createRoot("Other Products"); //$NON-NLS-1$
        otherProductsRoot.setImageKey("image.repository_open"); //$NON-NLS-1$
        invisibleRoot.addChild(otherProductsRoot);
        
        ViewerComparator comparator = new PutMeLast();
        getTreeViewer().getViewer().setComparator(comparator);
        // Must run after the group roots exist, because the filter compares elements against the
        // current root fields by identity.
        setHideOtherReposFilter();

        // Products are added directly under the hidden root, so they sit beside the two group
        // nodes.
        ProductViewJob pvJob = new ProductViewJob(prefs, model, viewerAdapter, invisibleRoot);
        pvJob.initialize();

        RepositoryViewJob rvJob;
        // The same job type serves both cases; it differs only in its target root and its boolean
        // flag.
        if (showAllRepos) {
            rvJob = new RepositoryViewJob(prefs, model, viewerAdapter, repositoriesRoot, false);
        } else {
            rvJob = new RepositoryViewJob(prefs, model, viewerAdapter, otherProductsRoot, true);
        }
        rvJob.initialize();

        XDCLogger.Exiting(this.getClass().getSimpleName(), "initialize"); //$NON-NLS-1$
    }
    
    private void setHideOtherReposFilter() {
        TreeViewer viewer = viewerAdapter.getViewer();
        // replace any existing HideEmptyOtherRepos filter
        for (ViewerFilter f : viewer.getFilters()) {
            if (f instanceof HideEmptyOtherRepos) {
                viewer.removeFilter(f);
                break;
            }
        }
        viewer.addFilter(new HideEmptyOtherRepos());
    }
    
    /**
     * Applies only to the two group roots, which it hides when they have nothing useful to show;
     * every other element passes.
     */
    private class HideEmptyOtherRepos extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement, Object element) {
            if (element == repositoriesRoot || element == otherProductsRoot) {
                List children = ((ModelObjectRoot)element).getChildren();
                // One child: the group is hidden only if the hide preference is on and that child
                // is a FileObject whose File equals new File(temp dir). File.equals compares path
                // names, so the same directory spelled another way still shows.
                if (children.size() == 1) {
                    if (prefs.getHideTempConfigDirLocation()) {
                        ModelObject child = (ModelObject) children.get(0);
                        if (child instanceof FileObject) {
                            if (((FileObject)child).getFile().equals(new File(prefs.getTempConfigDirLocation())))
                                return false;
                        }
                    }
                    return true;
                }
                else if (children.size() > 0) {
                        return true;
                }
                // Zero children: the group is hidden.
                return false;
            }
            return true;
        }
    }
    
    /**
     * Orders elements by category, putting the group roots (category 1) after everything else
     * (category 0).
     */
    private class PutMeLast extends ViewerComparator {
        @Override
        public void sort(Viewer viewer, Object[] elements) {
            // Sorts only arrays that contain at least one ModelObjectRoot; any other array keeps
            // the order the content provider gave.
            for (Object o : elements) {
                if (o instanceof ModelObjectRoot) {
                    super.sort(viewer, elements);
                    return;
                }
            }
        }
        /**
         * The base sort compares categories first, so returning 1 places the two groups last among
         * their siblings.
         */
        public int category(Object element) {
            if (element == repositoriesRoot || element == otherProductsRoot) {
                return 1;
            }
            return 0;
        }
    }
}

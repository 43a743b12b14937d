/*
 * Fills the package view's root with products. When the package view is off, it marks itself
 * complete and refreshes the root at once. Otherwise it reads the product view modules and
 * schedules a ProductViewTreeBuilder. The builder registers this job as its change listener, so
 * done runs when the builder ends, marks the job complete and refreshes again. If setup throws,
 * the job is marked complete without a refresh.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.util.List;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.Model;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.ui.editors.ProgramConfigurationEditor;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

/**
 * Fills the package view with the products of the project's product view modules: a
 * {@link ProductViewTreeBuilder} adds them under the root and to the model's product view
 * repositories; the view is refreshed when it is done.
 */
public class ProductViewJob extends AbstractViewJob {
	private Model model;
	private ModelObject root;
	private boolean complete = false;

	public ProductViewJob(ModelPreferencesDelegate prefs, Model model, IModelObjectTreeViewerAdapter viewer,
			ModelObject root) {
		super(prefs, viewer);
		this.model = model;
		this.root = root;
	}

	public void initialize() {
		XDCLogger.Entering(getClass().getSimpleName(), "initialize");
		// Reset so that isJobComplete reports false while a builder scheduled below is still
		// running.
		complete = false;
		if (!prefs.isPackageViewEnabled()) {
			complete = true;
			refreshRepositoryView(root, false, 1);
		}
		else {
			try {
				List<String> modules = ProgramConfigurationEditor.getProductViewModules(getRTSCProjectProperties(),
						getModelDB().getSpecSession());
				ProductViewTreeBuilder builder = new ProductViewTreeBuilder(this, model, modules,
						(ModelObjectRoot) root, getRTSCProjectProperties(), prefs.getTempConfigDirLocation());
				siteService.schedule(builder, 0, true);
			} catch (Exception e) {
				XDCLogger.LogException(e);
				// Complete without a refresh, because no builder was scheduled and done will not
				// be called.
				complete = true;
			}
		}
		XDCLogger.Exiting(getClass().getSimpleName(), "initialize");
	}

	/**
	 * Reached through the listener the builder's constructor adds; it runs whatever status the
	 * builder returned.
	 */
	public void done(IJobChangeEvent event) {
		complete = true;
		refreshRepositoryView(root, true, 2);
	}

	public void aboutToRun(IJobChangeEvent event) {}

	public void awake(IJobChangeEvent event) {}

	public void running(IJobChangeEvent event) {}

	public void scheduled(IJobChangeEvent event) {}

	public void sleeping(IJobChangeEvent event) {}

	public boolean isJobComplete() {
		return complete;
	}
}

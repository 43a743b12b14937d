/*
 * Base for view jobs that fill a model tree viewer step by step using background worker jobs. The
 * constructor captures four things: the viewer site's progress service, the preferences and their
 * project properties, the viewer's model database, and the workbench display. Each schedule method
 * wraps a worker element from ViewWorkerElemFactory in a ViewWorkerThread that also holds this
 * job, then schedules it at once. Subclasses react to each worker's completion through the
 * job-change listener methods. When the work ends, refreshRepositoryView redraws the tree on the
 * UI thread.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.File;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.db.ModelDB;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.ui.properties.RTSCProjectProperties;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

import xdc.services.spec.BrowserSession;

public abstract class  AbstractViewJob implements IJobChangeListener, IViewJob{

	protected IWorkbenchSiteProgressService siteService;

	private Display display;

	protected ModelPreferencesDelegate prefs;	

	protected IModelObjectTreeViewerAdapter viewer;
	private ModelDB modelDB;
	private RTSCProjectProperties props;

	protected Job scheduleSpecSessionWorkerThread(){
		ViewWorkerThread viewWorkerThread = new ViewWorkerThread(this,ViewWorkerElemFactory.createSpecSessionWorker());
		// Schedules with no delay and shows the half-busy cursor in the owning part while the
		// worker runs, as all three schedule methods do.
		siteService.schedule(viewWorkerThread, 0, true);
		return viewWorkerThread;
	}

	protected Job scheduleFindPackageWorkerThread(BrowserSession browser,String packageName){
		ViewWorkerThread viewWorkerThread = new ViewWorkerThread(this,ViewWorkerElemFactory.createFindPackageWorker(browser,packageName));
		siteService.schedule(viewWorkerThread, 0, true);
		return viewWorkerThread;
	}

	protected Job scheduleFileObjectWorkerThread(File packageDir,ModelObjectRoot repo,int displayLevel){
		ViewWorkerThread viewWorkerThread = new ViewWorkerThread(this,ViewWorkerElemFactory.createFileObjectWorker(packageDir, repo, displayLevel));
		siteService.schedule(viewWorkerThread, 0, true);
		return viewWorkerThread;		
	}

	public AbstractViewJob(ModelPreferencesDelegate prefs,IModelObjectTreeViewerAdapter viewer)
	{
		siteService =  viewer.getSite().getAdapter(IWorkbenchSiteProgressService.class);

		this.prefs=prefs;
		this.props=prefs.getRTSCProjectProperties();
		this.modelDB=viewer.getModelObjectFactory().getModelDB();
		this.viewer=viewer;
		// Kept so that refreshRepositoryView can post to the UI thread from whatever thread calls
		// it.
		this.display=PlatformUI.getWorkbench().getDisplay();
		
	}

	protected void refreshRepositoryView(final Object repositoryRoot,final boolean expand,final int level) {
		if (display != null && !display.isDisposed()) {
			display.asyncExec(new Runnable() {
				public void run() {
					// The runnable runs later on the UI thread, and the view may have closed by
					// then, so the control is checked again here.
					if ( !viewer.getViewer().getControl().isDisposed()){
						viewer.getViewer().refresh();
						if(expand){
							viewer.getViewer().expandToLevel(repositoryRoot,level);
						}else{
							viewer.getViewer().collapseToLevel(repositoryRoot,level);
						}
					}
				}
			});
		}
	}
	
	public ModelPreferencesDelegate getModelPreferences(){
		return prefs;
	}
	
	public RTSCProjectProperties getRTSCProjectProperties(){
		return props;
	}

	public IModelObjectTreeViewerAdapter getTreeViewer(){
		return viewer;
	}

	public ModelDB getModelDB(){
		return modelDB;
	}

}

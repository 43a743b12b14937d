/*
 * Builds the package children of a root model object through a chain of background workers, one at
 * a time. initialize schedules a spec-session worker. If the package view is disabled, it instead
 * marks the job complete and collapses the tree. Each finished worker arrives in done, which acts
 * on processState. Stage 1 takes the browser session and starts walking the values of the model
 * database's spec directory map. Stage 2 adds one child per finished lookup and schedules the
 * next. isJobComplete reports COMPLETE once the walk ends, a worker fails or an exception is
 * logged.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.rtsc.xdctools.model.elements.ModelError;
import org.eclipse.rtsc.xdctools.model.elements.ModelObject;
import org.eclipse.rtsc.xdctools.model.ui.prefs.ModelPreferencesDelegate;
import org.eclipse.rtsc.xdctools.model.viewer.IModelObjectTreeViewerAdapter;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

import xdc.services.spec.BrowserSession;
import xdc.services.spec.Pkg;

@SuppressWarnings("unchecked")
public class PackageViewJob extends AbstractViewJob
{
	enum ProcessState {STAGE1, STAGE2, COMPLETE}
	private ProcessState processState = ProcessState.STAGE1;
	private BrowserSession specSession=null;
	/**
	 * Walks the spec directory map's values and is shared between stages, so each finished lookup
	 * can pick the next value. It stays null if the map was null.
	 */
	private Iterator<String> iter;
	private ModelObject root;

	public PackageViewJob(final ModelPreferencesDelegate prefs, IModelObjectTreeViewerAdapter viewer,ModelObject root){
		super(prefs,viewer);
		this.root=root;	
	}

	public void initialize(){
		XDCLogger.Entering(getClass().getSimpleName(), "initialize");
		this.processState=ProcessState.STAGE1;
		if(prefs.isPackageViewEnabled()){
			scheduleSpecSessionWorkerThread();
		}
		else{
			this.processState=ProcessState.COMPLETE;
			refreshRepositoryView(root,false,1);
		}
		XDCLogger.Exiting(getClass().getSimpleName(), "initialize");
	}

	public void aboutToRun(IJobChangeEvent event) {}

	public void awake(IJobChangeEvent event) {}

	private void doProcessStage1(IJobChangeEvent event) throws Exception{

		ViewWorkerThread workerThread = (ViewWorkerThread)event.getJob();
		ViewWorkerElem viewElem = workerThread.getViewWorkerElem();
		
		if(viewElem instanceof SpecSessionViewWorkerElem){
			SpecSessionViewWorkerElem elem = (SpecSessionViewWorkerElem)viewElem;
			specSession = elem.getSpecSession();
			if(specSession==null){
				throw new Exception("Internal error:Null Browsersession");
			}
			
			Map<String,String> specDirectoryMap = this.getModelDB().getSpecDirectoryMap();
			
			if(specDirectoryMap != null){
				iter=specDirectoryMap.values().iterator();
				this.processState = ProcessState.STAGE2;
			}
			else{
				this.processState = ProcessState.COMPLETE;
			}

			// An empty map also ends here: the state becomes STAGE2 for a moment, but with no
			// values the job completes and only refreshes.
			if(iter != null && iter.hasNext() ){
				scheduleFindPackageWorkerThread(specSession, iter.next());
			}
			else{
				this.processState =  ProcessState.COMPLETE;	
				refreshRepositoryView(this.root,false,1);
			}
		}else{
			throw new Exception("Internal error: element not instance of SpecSessionViewWorkerElem");
		}
	}
	
	private void doProcessStage2(IJobChangeEvent event) throws Exception{
		ViewWorkerThread workerThread = (ViewWorkerThread)event.getJob();
		ViewWorkerElem viewElem = workerThread.getViewWorkerElem();	
		ModelObject newModel = null;

		if(viewElem instanceof FindPackageViewWorkerElem){
			FindPackageViewWorkerElem elem = (FindPackageViewWorkerElem)viewElem;
			Pkg pkg = elem.getPkg();
			
			if(pkg != null){
				newModel= root.getFactory().createModelObject(pkg, pkg, root, 2);
			}
			else if(newModel == null){
				// A failed lookup still yields a child, a ModelError that carries the package name
				// and the worker's error text, so each looked-up value appears under root.
				newModel = new ModelError(this.getTreeViewer().getModelObjectFactory(),elem.getPackageName(),elem.getError(),root);
			}
			root.addChild(newModel);	
			// For two values A and B: stage 1 schedules A. A's completion adds its child and
			// schedules B. B's completion adds its child, finds the iterator empty, sets COMPLETE
			// and collapses the tree to level 1.
			if(iter != null && iter.hasNext() ){
				scheduleFindPackageWorkerThread(this.specSession,iter.next());
			}
			else{
				this.processState =  ProcessState.COMPLETE;	
				refreshRepositoryView(this.root,false,1);
			}

		}else{
			throw new Exception("Internal error: element not instance of FindPackageViewWorkerElem");
		}
	}

	public void done(IJobChangeEvent event) {
		try{
			// Only a result that is Status.OK_STATUS moves the stages on. Any other result ends
			// the job and refreshes the children built so far.
			if(event.getResult() == Status.OK_STATUS){	
				if(processState == ProcessState.STAGE1){
					doProcessStage1(event);
				}
				else if(processState == ProcessState.STAGE2){
					doProcessStage2(event);
				}
				else{
					throw new Exception("Internal error:Illegal process state");
				}
			} 
			else {
				this.processState = ProcessState.COMPLETE;
				refreshRepositoryView(this.root,false,1);
			}
		}catch(Exception exc){
			// An exception from either stage ends the job without scheduling more lookups or
			// refreshing the view.
			XDCLogger.LogException(exc);
			this.processState =  ProcessState.COMPLETE;	
		}
	}	


	
	public void running(IJobChangeEvent event) {}

	public void scheduled(IJobChangeEvent event) {
	}

	public void sleeping(IJobChangeEvent event) {}

	public boolean isJobComplete() {
		return this.processState == ProcessState.COMPLETE;
	}
}

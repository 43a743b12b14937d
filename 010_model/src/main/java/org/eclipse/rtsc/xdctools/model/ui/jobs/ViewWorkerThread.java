package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.rtsc.xdctools.model.elements.FileObject;
import org.eclipse.rtsc.xdctools.model.elements.ModelObjectFactory;
import org.eclipse.rtsc.xdctools.ui.logger.XDCLogger;

import xdc.services.spec.Pkg;

/**
 * Background job that does the work of one {@link ViewWorkerElem} for a view job, which hears
 * of its end through its job change listener: it opens the spec session, finds a package, or
 * makes the folder object of a repository.
 */
public class ViewWorkerThread extends Job {
	private AbstractViewJob viewJob;
	private ViewWorkerElem elem;

	public ViewWorkerThread(AbstractViewJob viewJob, ViewWorkerElem elem) {
		super(elem.getName());
		this.viewJob = viewJob;
		this.elem = elem;
		addJobChangeListener(viewJob);
	}

	public ViewWorkerElem getViewWorkerElem() {
		return elem;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			if (elem instanceof SpecSessionViewWorkerElem) {
				((SpecSessionViewWorkerElem) elem).setSpecSession(viewJob.getModelDB().getSpecSession());
			}
			else if (elem instanceof FindPackageViewWorkerElem) {
				FindPackageViewWorkerElem e = (FindPackageViewWorkerElem) elem;
				try {
					Pkg pkg = e.getBrowserSession().findPkg(e.getPackageName());
					e.setPkg(pkg);
					if (pkg == null) {
						e.setError("Package " + e.getPackageName() + " not found");
					}
				} catch (Exception ex) {
					e.setError(ex.getMessage());
				}
			}
			else if (elem instanceof FileObjectViewWorkerElem) {
				FileObjectViewWorkerElem e = (FileObjectViewWorkerElem) elem;
				File dir = e.getFile().getCanonicalFile();
				ModelObjectFactory factory = e.getRepoRoot().getFactory();
				FileObject fo = (FileObject) factory.createModelObject(dir.getPath(), dir, e.getRepoRoot(), e.getDisplayLevel());
				fo.hasChildren();	// list the package folders here, not in the UI thread
				e.setFileObject(fo);
			}
		} catch (Exception ex) {
			XDCLogger.LogException(ex);
			return new Status(IStatus.ERROR, "org.eclipse.rtsc.xdctools.model", ex.toString(), ex);
		}
		return Status.OK_STATUS;
	}
}

/*
 * Static factory methods that return the view jobs' work elements typed as the base class;
 * ViewWorkerThread uses instanceof to decide what work each element needs.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

import java.io.File;

import org.eclipse.rtsc.xdctools.model.elements.ModelObjectRoot;

import xdc.services.spec.BrowserSession;

/** Makes the work elements of the view jobs. */
public class ViewWorkerElemFactory {

	public static ViewWorkerElem createSpecSessionWorker() {
		return new SpecSessionViewWorkerElem();
	}

	public static ViewWorkerElem createFindPackageWorker(BrowserSession session, String packageName) {
		return new FindPackageViewWorkerElem(session, packageName);
	}

	/**
	 * displayLevel is passed on to the model object factory when the worker creates the
	 * repository's folder object.
	 */
	public static ViewWorkerElem createFileObjectWorker(File file, ModelObjectRoot repoRoot, int displayLevel) {
		return new FileObjectViewWorkerElem(file, repoRoot, displayLevel);
	}
}

package org.eclipse.rtsc.xdctools.model.ui.jobs;

/**
 * One piece of work of a view job, run by a {@link ViewWorkerThread}: the thread fills in the
 * element's results, the view job reads them when the thread is done.
 */
public class ViewWorkerElem {
	private String name;

	ViewWorkerElem(String name) {
		this.name = name;
	}

	/** The name of the work, shown as the worker thread's job name. */
	public String getName() {
		return name;
	}
}

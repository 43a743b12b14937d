/*
 * Lets callers poll whether a view job has finished all its work.
 */
package org.eclipse.rtsc.xdctools.model.ui.jobs;

public interface IViewJob {	
	boolean isJobComplete();
}

package org.eclipse.rtsc.xdctools.model;

import org.eclipse.core.runtime.jobs.Job;

/**
 * The job that makes (or finds) the executable package a configuration script is run in; its
 * package name is known once the job is done.
 */
public interface IExeUpdateJob {

    public Job getJob();

    public String getPkgName();
}
